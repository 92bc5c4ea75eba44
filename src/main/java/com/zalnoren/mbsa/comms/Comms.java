package com.zalnoren.mbsa.comms;

import com.zalnoren.mbsa.core.Base;
import com.zalnoren.mbsa.targetmanager.TargetID;
import com.zalnoren.mbsa.targetmanager.TargetInfo;
import com.zalnoren.mbsa.targetmanager.TargetManager;

/**
 * The Comms API and constants.
 * 
 * A single instance of the class that implements this interface will be accessible as a service object.
 */
public interface Comms extends Base {
	
	/** The object identification constant */
	public static final String ID_ICOMMS = "com.zalnoren.mbsa.comms";
	
	/** The ID of the target with type = com.zalnoren.mbsa */
	public static final String MBSA_TARGET_TYPE = "com.zalnoren.mbsa";
	/** The number of instance of target with type = com.zalnoren.mbsa */
	public static final int MBSA_INSTANCE_NUMBER = 1;
	
	/** 
	 * Some modules should be informed when the Comms is stoping. For this the implemented interface must be registered as an
	 * OSGi service with property EventConstants.TOPIC = EVENT_TOPIC_COMMS_STOP.
	 */
	public static final String EVENT_TOPIC_COMMS_STOP = "event.comms.stop";
	
	// comms errors, start from -7001
	/**
	 * The module is already bind. 
	 * The given module is already bind.
	 */
	public static final int ERR_COMMS_MODULE_ALREADY_BIND = -7001; 
	/**
	 * The module is not bind. <br>
	 * The given module is not bind. Nothing will be done.
	 */
	public static final int ERR_COMMS_MODULE_NOT_BIND = -7002; 
	/**
	 * The module is already bind for given instance.<br>
	 * The given module is already bind.
	 */
	public static final int ERR_COMMS_INSTANCE_ALREADY_BIND = -7003; 
	/**
	 * The listener instance is default or null. The given listener instance MUST not be null or default.<br>
	 * The given listener instance is default or null. The binding will NOT be done.
	 */
	public static final int ERR_COMMS_INVALID_LISTENER = -7004; 
	
	/**
	 * Transport unknown. <br>
	 * Transport is unknown.
	 */
	public static final int ERR_COMMS_TRANSPORT_UNKNOWN = -7005; 
	
	/**
	 * Empty error. <br>
	 * Empty communication error.
	 */
	public static final int ERR_COMMS_EMPTY_ERROR = -7006; 
	
	/**
	 * Time out. <br>
	 * Time outed communication error.
	 */
	public static final int ERR_COMMS_TIMEOUTED = -7007; 
	
	/**
	 * Failed data lock. <br>
	 * Communication failed trying to lock the sent data.
	 */
	public static final int ERR_COMMS_FAILED_DATA_LOCK = -7008; 
	
	/**
	 * Failed data unlock.<br>
	 * Communication failed trying to unlock the sent data.
	 */
	public static final int ERR_COMMS_FAILED_DATA_UNLOCK = -7009; 
	
	/**
	 * Failed wait/notify. <br>
	 * Communication failed during wait or notify operation. 
	 */
	public static final int ERR_COMMS_FAILED_WAIT_NOTIFY = -7010; 
	
	/**
	 * Failed to initialize servers.<br>
	 * Communication failed to initialized servers.
	 */
	public static final int ERR_COMMS_FAILED_INIT_SERVERS = -7011; 
	
	/**
	 * Comms was already initialized.<br>
	 * Communication was already initialized.
	 */
	public static final int ERR_COMMS_ALREADY_INITED = -7012; 
	
	/**
	 * Comms has invalid TCP port. <br>
	 * Comms was initialized with invalid TCP port.
	 */
	public static final int ERR_COMMS_INVALID_TCP_PORT = -7013; 
	
	/**
	 * Comms has invalid UDP port. <br>
	 * Comms was initialized with invalid UDP port.
	 */
	public static final int ERR_COMMS_INVALID_UDP_PORT = -7014; 
	
	/**
	 * Comms has invalid IPC port. <br>
	 * Comms was initialized with invalid IPC port.
	 */
	public static final int ERR_COMMS_INVALID_IPC_PORT = -7015; 
	
	/**
	 * TCP transport error. <br>
	 * Some communication error is thrown on TCP (Transport Control Protocol) level.
	 */
	public static final int ERR_COMMS_TCP_FAILED = -7016; 
	
	/**
	 * UDP transport error. <br>
	 * Some communication error is thrown on UDP (User Datagram Protocol) level.
	 */
	public static final int ERR_COMMS_UDP_FAILED = -7017; 
	
	/**
	 * IPC transport error. <br>
	 * Some communication error is thrown on IPC (Inter Process Co-operation) level.
	 */
	public static final int ERR_COMMS_IPC_FAILED = -7018; 
	
	/**
	 * Thread has already started. <br>
	 * Some servers should throw this error if there is already running thread.
	 */
	public static final int ERR_COMMS_THREAD_ALREADY_STARTED = -7019; 
	
	/**
	 * Unknown message flag.<br>
	 * Communication error, the message type is NOT known.
	 */
	public static final int ERR_COMMS_UNKNOWN_MSG_FLAG = -7020; 
	
	/**
	 * Error in message part<br> 
	 * Communication error during connect, bad message.
	 */
	public static final int ERR_COMMS_MSG_INVALID = -7021; 
	
	/**
	 * Error in response part.<br> 
	 * Communication error, bad resposnse.
	 */
	public static final int ERR_COMMS_RSP_INVALID = -7022; 
	
	/**
	 * Action is unsupported.<br> 
	 * Communication error, action is unsupported.
	 */
	public static final int ERR_COMMS_UNSUPORTED_ACTION = -7023; 
	
	/**
	 * Failed tu process message.<br>
	 * Communication error, failed to process the message.
	 */
	public static final int ERR_COMMS_MSG_PROCESS_FAILED = -7024; 
	
	/**
	 * Core stoped. <br>
	 * Could not stop core.
	 */
	public static final int ERR_COMMS_CORE_STOP = -7025; 
	
	/**
	 * Failed to connect. <br>
	 * Connection failed.
	 */
	public static final int ERR_COMMS_FAILED_CONNECT = -7026; 
	
	/**
	 * Connection failed.<br>
	 * Underlying connection closed.
	 */
	public static final int ERR_COMMS_TRANSPORT_CLOSED = -7027;
	
	/**
	 * No complete module binded.<br>
	 * No complete module binded.
	 */
	public static final int ERR_COMMS_NO_MODULES_BINDED = -7028; 
	
	/**
	 * @return <code>int</code> the call status.
	 * @param destCoreID <code>String</code> the core id
	 * @param oTargetID <code>TargetID</code> the target is updated
	 * 
	 * Get the <code>TargetID</code> corresponding to given <code>destCoreID</code>.
	 */
	public int getTargetID(String destCoreID, TargetID oTargetID);
	
	/**
     * Bind the specified Comms Module for specified instance. Each module will be associated with 
     * listener for specified instance ID that listener will be used to process notifications.
     * @param iModuleID <code>String</code> the comms module ID (the <code>ID_MODULE_*</code>).
     * @param iListener <code>CommsListener</code> the listener for module ID and instance ID that will be used
     * to process notifications.
     * @return <code>int</code> the call status.
     */
	public int bind(String iModuleID, CommsListener iListener);
	
	/**
     * Completes request. The complete function must be called immediately ONLY after the request 
     * processing has been finished on the other side. If it's not possible to call the complete method 
     * immediately the corresponding id should be got and saved now. The completion could be performed by 
     * calling the complete method in another thread in a several seconds (at least 5 seconds).
     * @param iID <code>int</code> the message id.
     * @param iResponse <code>CommsMessage</code> the response message.
     * @return <code>int</code> the call status.
     */
    public int complete(int iID, CommsMessage iResponse);
	
    /**
     * Posts Message to remote side<br>
     * 
     * @param iTargetInfo <code>TargetInfo</code> the target info.
     * @param iMessage <code>CommsMessage</code> the message to be send.
     * @param iTimeout <code>long</code> the timeout in milliseconds. If 0 then will not wait.
     * @param iID <code>int</code> the message id.
     * @param iListener <code>PostListener</code> to listen for answer with iID. 
     * @return <code>int</code> the call status.
     */
    public int postMessage(TargetInfo iTargetInfo, CommsMessage iMessage, long iTimeout, int iID, PostListener iListener);
    
    /**
     * Sends Message to remote side and wait for answer with some of the postListeners.<br>
     * For instances in the same JVM should return -1.
     * 
     * @param iTargetInfo <code>TargetInfo</code> the target info.
     * @param iMessage <code>CommsMessage</code> the message to be send.
     * @param iTimeout <code>long</code> the timeout in milliseconds. If 0 then will not wait. If -1 the successful execution of the 
     *	method does not mean that the processing is successfully complete in the other side. The error code will be -1, because the 
     *  message has not been set in the other side yet.
     * @param oResponse <code>CommsMessage</code> the response or null if there was a timeout. On success 
     * this output parameter always must be set.
     * @return <code>int</code> the call status.
     */
    public int sendMessage(TargetInfo iTargetInfo, CommsMessage iMessage, long iTimeout, CommsMessage oResponse);
    
    /**
     * Sets the <code>TargetManager</code> to be asked for requests for remote 
     * targets if there are not in the local list.
     * 
     * @param iTargetManager TargetManager - the specified <code>TargetManager</code>,
     * may be null to unset the previous.
     * @return integer - 0 if operation is successfull.
     */
    public int setRemoteCoreTargetManager(TargetManager iTargetManager);
    
    /**
     * Gets the remote <code>TargetManager</code>.
     * 
     * @param oTargetManager TargetManager[] - the current <code>TargetManager</code>.
     * @return <code>int</code> the call status.
     */
    public int getRemoteCoreTargetManager(TargetManager[] oTargetManager);
}
