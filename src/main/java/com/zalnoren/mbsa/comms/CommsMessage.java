package com.zalnoren.mbsa.comms;

/**
 * <b>CommsMessage</b>
 * <br><br>
 * Exchange with <code>CommsMessage</code> class will be done through the based transport.
 */
public class CommsMessage {
    
	/** Prtected set and get data */
    protected String fModuleID;
    
    /** Prtected set and get data */
    protected int fUint32;
    
    /** Prtected set and get data */
    protected byte[] fData;
    
    /** Prtected set and get data */
    protected Object fOSProtocolSpecific;

    /**
     * Default constructor.
     */
    public CommsMessage() {}
    
    /**
     * Constructor.
     * 
     * @param iModuleID the module ID.
     * @param iUint32 the unsigned integer.
     * @param iData the data buffer.
     * @param iOSProtocolSpecific the OS protocol specific.
     */
    public CommsMessage(String iModuleID, int iUint32, byte[] iData, Object iOSProtocolSpecific) {
        // Stores the caller's array itself, so later changes the caller makes to it show up in
        // this message.
        fModuleID = iModuleID;
        fUint32 = iUint32;
        fData = iData;
        fOSProtocolSpecific = iOSProtocolSpecific;
    }
    
    /**
     * Set the module ID.
     * @param iModuleID the module ID.
     */
    public void setModuleID(String iModuleID) {
        fModuleID = iModuleID;
    }
    
    /**
     * Get the module ID.
     * @return the module ID.
     */
    public String getModuleID() {
        return fModuleID;
    }
    
    /**
     * Set the message unsigned integer.
     * @param iUint32 the unsigned integer to set.
     */
    public void setMessageInt(int iUint32) {
        fUint32 = iUint32;
    }
    
    /**
     * Get the message integer.
     * @return the unsigned integer.
     */
    public int getMessageInt() {
        // The value is held in a signed Java int. A 32-bit value above Integer.MAX_VALUE reads
        // back negative: 0xFFFFFFFF gives -1. Use "& 0xFFFFFFFFL" to get the unsigned value.
        return fUint32;
    }
    
    /**
     * Set the data buffer.
     * @param iData the data buffer.
     */
    public void setDataBuffer(byte[] iData) {
        // Keeps the reference as given; null is accepted.
        fData = iData;
    }
    
    /**
     * Get the data buffer.
     * @return the data buffer.
     */
    public byte[] getDataBuffer() {
        return fData;
    }
    
    /**
     * Set protocol specific object.
     * @param iOSProtocolSpecific the protocol specific object.
     */
    public void setProtocolSpecificObject(Object iOSProtocolSpecific) {
        fOSProtocolSpecific = iOSProtocolSpecific;
    }
    
    /**
     * Get protocol specific object.
     * @return the protocol specific object.
     */
    public Object getProtocolSpecificObject() {
        return fOSProtocolSpecific;
    }
    
    /**
     * {@inheritDoc}
     */
    public String toString() {
        // A null buffer prints as length 0, so it looks the same as an empty one. The hex part is
        // the identity hash, since hashCode is not overridden here.
        return new StringBuffer().append("CommsMessage@").
        append(Integer.toHexString(hashCode())).
        append("[").append(fModuleID).append("]").append("[").append(fUint32).
        append("][fData.len: ").append(fData != null ? fData.length : 0).append("]").toString();
    }
}
