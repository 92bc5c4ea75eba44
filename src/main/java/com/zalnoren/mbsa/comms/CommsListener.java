package com.zalnoren.mbsa.comms;

import com.zalnoren.mbsa.targetmanager.TargetID;

/**
 * <b>CommsListener</b>
 * <br>
 * Listener for notifications from <code>Comms</code>.
 */
public interface CommsListener {
    
	/**
	 * Process incoming message.<br> 
	 * when message is received this method will be called.<br>
	 * Note that the response will be processed here, but it will be sent by the <code>Comms</code> module.
	 * 
	 * @param iFrom <code>TargetID</code>.
	 * @param iMessage the message.
	 * @param iResponseID the id to pass to <code>Comms.complete</code> with the response.
	 */
	public void process(TargetID iFrom, CommsMessage iMessage, int iResponseID);
}
