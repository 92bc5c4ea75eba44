/*
 * Carries the arguments of one callback so it can run later as a Runnable; CoreImpl's process*
 * methods fill only the fields for one callback kind before passing the job to the thread pool.
 */
package com.zalnoren.mbsa.impl.core;

import com.zalnoren.mbsa.comms.CommsListener;
import com.zalnoren.mbsa.comms.CommsMessage;
import com.zalnoren.mbsa.comms.PostListener;
import com.zalnoren.mbsa.runtimecontroller.RuntimeCallback;
import com.zalnoren.mbsa.targetmanager.TargetID;

public class CoreJob implements Runnable {
	CommsListener commsListener;
	int iResponseID; 
	
	PostListener postListener;
	int iRes;
	int iMessageID;
	
	RuntimeCallback rtCallback;
	int iAction;
	int iStatus;
	
	TargetID iTargetID;
	CommsMessage iMsgRsp;
	
	/**
	 * Dispatches to the first non-null listener in the order comms, post, runtime; a job with none
	 * set does nothing.
	 */
	public void run() {
		if(commsListener != null) {
			commsListener.process( iTargetID, iMsgRsp, iResponseID );
		}else if( postListener != null ) {
			postListener.response( iRes, iTargetID, iMessageID, iMsgRsp);
		} else if ( rtCallback != null ) {
			rtCallback.notify( iAction, iStatus, iTargetID );
		}
	}
	

}
