package com.zalnoren.mbsa.comms;

import com.zalnoren.mbsa.core.Base;
import com.zalnoren.mbsa.targetmanager.TargetInfo;

/**
 * <b>CommsClient</b>
 * <p>
 * Every client from Comms will use this class as base to store Comms object. This is needed for deallocation purpose.
 * </p>
 */
public interface CommsClient extends Base {
	
    /**
     * Set <code>Comms</code> and <code>TargetInfo</code> to the CommsClient.
     * 
     * @param iComms the <code>Comms</code>.
     * @param iTargetInfo the <code>TargetInfo</code>.
     * @return integer - 0 if successful.
     */    
    public int setComms(Comms iComms, TargetInfo iTargetInfo);

    /**
     * Used for getting currently set <code>Comms</code> and <code>TargetInfo</code>.
     * 
     * @param oComms <code>Comms</code> - the current <code>Comms</code> object
     * @param oTargetInfo <code>TargetInfo</code> - the current <code>TargetInfo</code>.
     * @return <code>int</code> the call status.
     */    
    public int getComms(Comms[] oComms, TargetInfo oTargetInfo);

    /**
     * Set timeout.
     * 
     * @param iTimeoutID <code>String</code> the timeout id.
     * @param iTimeout <code>long</code> the timeout.
     * @return <code>int</code> the call status.
     */
    public int setTimeout(String iTimeoutID, long iTimeout);

    /**
     * Get timeout.
     * 
     * @param iTimeoutID <code>String</code> the timeout id.
     * @return <code>long</code> the timeout.
     */
    public long getTimeout(String iTimeoutID);
}
