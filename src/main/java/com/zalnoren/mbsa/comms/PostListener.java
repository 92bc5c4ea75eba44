package com.zalnoren.mbsa.comms;

import com.zalnoren.mbsa.targetmanager.TargetID;

/**
 * <b>PostListener</b>
 * <br><br>
 * Interface of post listener from <code>Comms</code>.
 */
public interface PostListener {
    
    /**
     * The method is called from the Comms when the response is received.
     * 
     * @param error the received error, The values of the <code>Comms.ERR_COMMS_*</code> 
     * errors, are passed as an error status. 
     * @param from <code>TargetID</code>.
     * @param iMessageID the message id passed to the <code>postMessage</code> method 
     * @param iResponse <code>CommsMessage</code> the response, in case of send timeout null will be passed
     */
    public void response(int error, TargetID from, int iMessageID, CommsMessage iResponse);
}
