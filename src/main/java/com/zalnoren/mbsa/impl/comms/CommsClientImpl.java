/*
 * Holds the Comms reference, target info and per-id timeouts that a Comms client works with.
 * setComms stores the Comms together with a clone of the target info, getComms hands both back
 * through output parameters, and dispose disposes the Comms and clears both fields. Timeouts live
 * in a Hashtable keyed by timeout id.
 */
package com.zalnoren.mbsa.impl.comms;

import com.zalnoren.mbsa.comms.Comms;
import com.zalnoren.mbsa.comms.CommsClient;
import com.zalnoren.mbsa.impl.utils.Logger;
import com.zalnoren.mbsa.targetmanager.TargetInfo;
import com.zalnoren.mbsa.utils.Errors;

import java.util.Hashtable;

/**
 * <b>CommsClientImpl</b>
 */
public abstract class CommsClientImpl implements CommsClient, Errors {
    
    /** The Comms object */
	protected Comms fComms;
    
    /** The target info */
    protected TargetInfo fTargetInfo;
    
    /** Timeouts by timeout id */
    protected Hashtable timeouts = new Hashtable();  // <String><Long> //$NON-NLS-1$
    
    /**
     * {@inheritDoc}
     */
    public void dispose() {
        if (Logger.DEBUG) Logger.DEBUG("[CommsClientImpl][dispose]", Logger.STACKTRACE ? new Throwable("trace") : null); //$NON-NLS-1$ //$NON-NLS-2$
        
        // The Comms is disposed and then nulled, so a second dispose call skips it and only clears
        // fTargetInfo again.
        if (fComms != null) {
          fComms.dispose();
          fComms = null;
        }
        fTargetInfo = null;
    }
    
    /**
     * {@inheritDoc}
     */
    public int setComms(Comms iComms, TargetInfo iTargetInfo) {
        if (Logger.DEBUG) Logger.DEBUG("[CommsClientImpl][setComms]\n" + //$NON-NLS-1$
                "  iComms: " + iComms + "\n" + //$NON-NLS-1$ //$NON-NLS-2$
                "  iTargetInfo: " + iTargetInfo); //$NON-NLS-1$
        
        // A Comms given without target info is rejected. A null Comms is accepted with any target
        // info and clears both fields.
        if (iComms != null && iTargetInfo == null) {
            return ERR_INVALID_ARG;
        } 
        
        fComms = iComms;
        if (fComms != null) {   
            if (iTargetInfo != null) {
                // A clone is stored rather than the caller's object.
                fTargetInfo = (TargetInfo)iTargetInfo.clone();  
            } else {
                fTargetInfo = null;
            }
        } else {
            fTargetInfo = null;
        }

        return 0;
    }

    /**
     * {@inheritDoc}
     */
    public int getComms(Comms[] oComms, TargetInfo oTargetInfo) {
        if (Logger.DEBUG) Logger.DEBUG("[CommsClientImpl][getComms]\n" + //$NON-NLS-1$
                "  oComms: " + oComms + "\n" + //$NON-NLS-1$ //$NON-NLS-2$
                "  oTargetInfo: " + oTargetInfo); //$NON-NLS-1$
        
        // oComms is an output array and needs at least one slot; oTargetInfo must be supplied for
        // copyTo to fill.
        if (oComms == null || oTargetInfo == null || oComms.length == 0 ) {
            return ERR_INVALID_ARG;
        }
        
        oComms[0] = fComms;    
        // With no stored target info, oTargetInfo is left unchanged while oComms[0] still receives
        // fComms, which may be null.
        if(fTargetInfo != null) {
            fTargetInfo.copyTo(oTargetInfo);
        }
         
        return 0;
    }
    
    /**
     * {@inheritDoc}
     */
    public long getTimeout(String iTimeoutID) {
        // -1 is returned for a null or empty id or an id never set; for example, an unset id
        // yields -1.
        long lTimeout = -1L;
        if (iTimeoutID != null && iTimeoutID.length() != 0) {
            Long v = (Long) timeouts.get(iTimeoutID);
            if (v != null) {
                lTimeout = v.longValue();
            }
        }
        return lTimeout;
    }
    
    /**
     * {@inheritDoc}
     */
    public int setTimeout(String iTimeoutID, long iTimeout) {
        if (Logger.DEBUG) Logger.DEBUG("[CommsClientImpl][setTimeout]\n" + //$NON-NLS-1$
                "  iTimeoutID: " + iTimeoutID + "\n" + //$NON-NLS-1$ //$NON-NLS-2$
                "  iTimeout: " + iTimeout); //$NON-NLS-1$

        // Negative timeouts are refused, so a stored value is never -1 and getTimeout's -1 can
        // only mean unset; zero is accepted.
        if (iTimeoutID == null || iTimeoutID.length() == 0 || iTimeout < 0) {
            return ERR_INVALID_ARG;
        }
        timeouts.put(iTimeoutID, new Long(iTimeout));
        return 0;
    }
}
