package com.zalnoren.mbsa.impl.comms.brew;

import com.zalnoren.mbsa.comms.Comms;
import com.zalnoren.mbsa.comms.CommsListener;
import com.zalnoren.mbsa.comms.CommsMessage;
import com.zalnoren.mbsa.comms.PostListener;
import com.zalnoren.mbsa.impl.utils.Logger;
import com.zalnoren.mbsa.targetmanager.TargetID;
import com.zalnoren.mbsa.targetmanager.TargetInfo;
import com.zalnoren.mbsa.targetmanager.TargetManager;
import com.zalnoren.mbsa.utils.Errors;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Implementation of the communication mechanism for the brew OS.
 */
public class BrewCommsImpl implements Comms, Errors {

    public static final String DLL_BREWCOMMS_LIBRARY_NAME =
            System.getProperty("mbsa.brewcomms.lib.name", "mbsaj.brewcomms.lib");

    /**
     * Boolean flag whether to call <code>System.load()</code> or <code>System.loadLibrary()</code>.
     */
    public static final boolean USE_BREWCOMMS_SYSTEM_LOAD = Boolean.getBoolean("mbsa.brewcomms.lib.sysload");

    /**
     * Boolean flag whether to disable load of the native library.
     */
    public static final boolean DISABLE_LOAD_DLL = Boolean.getBoolean("mbsa.brewcomms.lib.disable");

    /**
     * Boolean flag whether to use only loopback mode for debugging :).
     */
    public static final boolean LOOPBACK_MODE_ONLY = Boolean.getBoolean("mbsa.brewcomms.lib.loopback.only");

    /**
     * Boolean flag whether to use native also in loopback mode for debugging.
     */
    public static final boolean LOOPBACK_USE_NATIVE = Boolean.getBoolean("mbsa.brewcomms.lib.loopback.usenative");

    /**
     * Fixed target type of this Comms.
     * System property is used: "mbsa.comms.target.type"
     */
    public static final String COMMS_TARGET_TYPE = System.getProperty("mbsa.comms.target.type");

    /**
     * Enables the definition of Instance Number. System property is used for that.
     * System property is used: "mbsa.comms.instance.number" some value like 1
     */
    public static final int COMMS_INSTANCE_NUMBER = Integer.getInteger("mbsa.comms.instance.number", 1).intValue();

    /**
     * Keep track of all modules which are bind to this service.
     */
    protected static Hashtable modules;

    /**
     * Pending responses keyed by response ID, served by complete(...iResponseID...).
     */
    protected static Hashtable responses;
    /**
     * Place holder to mark that iResponseID is from loopback mode.
     */
    protected static final Object LOOPBACK_RESPONSE;

    /**
     * Keep track of CommsMessage to which postListener should be called.
     */
    protected static Hashtable messages;

    /**
     * Currently valid handle for the native. 0 mean not created. -1 mean initialization in progress.
     */
    protected static long handle = 0;

    /**
     * Final result of the init().
     */
    protected static int resInit = 0;

    /**
     * Module IDs bound through this instance.
     */
    protected Vector localModules = new Vector();

    /**
     * Module listener used for bind().
     */
    protected String bindModuleID;

    /**
     * Thread that times out pending loopback responses.
     */
    protected static LoopbackTimeoutCheck loopbackTimeoutCheck;

    // Response ID incrementer
    protected static int rspIDCounter = 1;
    // Message ID incrementer
    protected static int msgIDCounter = 1;

    static {
        // Library load errors are only logged, so the class still loads and construction can
        // proceed.
        if (!DISABLE_LOAD_DLL) {
            try {
                if (USE_BREWCOMMS_SYSTEM_LOAD) {
                    // System.load needs a full file path. loadLibrary takes a bare name and maps
                    // it to the platform's file name and library path.
                    System.load(DLL_BREWCOMMS_LIBRARY_NAME);
                } else {
                    System.loadLibrary(DLL_BREWCOMMS_LIBRARY_NAME);
                }
            } catch(Throwable t) {
                Logger.ERROR("[BrewCommsImpl][static] Load library failed.", t);
            }
        }
        modules = new Hashtable();
        responses = new Hashtable();
        // A unique sentinel compared by identity. Native entries hold null in that slot.
        LOOPBACK_RESPONSE = new Object();
        messages = new Hashtable();
        // Initialize references
        javaInstances = new Vector();
    }

    /**
     * Initialize the native library.
     */
    static void init() {
        final String prefix = "[BrewCommsImpl][" + Long.toHexString(handle) + "][init] ";
        if (Logger.DEBUG) Logger.DEBUG(prefix + "COMMS_TARGET_TYPE: " + COMMS_TARGET_TYPE);
        // Checked before any native call. The RuntimeException propagates out of the constructor.
        if (COMMS_TARGET_TYPE == null) {
            throw new RuntimeException("Fixed Comms target type is required to be able to work on Brew.");
        }
        try {
            long[] handleArr = new long[1];
            int res = 0;
            if (!LOOPBACK_MODE_ONLY) {
                res = BrewCommsNative.nInit(handleArr,
                        BrewCommsImpl.class,
                        BrewCommsMsg.class);
            } else {
                // In loopback-only mode the current time stands in as a nonzero handle, so the
                // handle != 0 checks pass without a native layer.
                handleArr[0] = System.currentTimeMillis();
                if (Logger.DEBUG) Logger.DEBUG(prefix + "Init of native disabled enter in loopback mode!");
            }
            // A nonzero native result and a zero handle are both failures. handle goes back to 0,
            // and resInit carries the code (-1 for the zero handle), which waiting constructors
            // rethrow.
            if (res != 0) {
                Logger.ERROR(prefix + "Failed to init native, err: " + res);
                synchronized(BrewCommsImpl.class) {
                    resInit = res;
                    handle = 0;
                    BrewCommsImpl.class.notifyAll();
                }
                return;
            }
            handle = handleArr[0];
            if (handle == 0) {
                Logger.ERROR(prefix + "Failed to init native, handle is 0");
                synchronized(BrewCommsImpl.class) {
                    resInit = -1;
                    handle = 0;
                    BrewCommsImpl.class.notifyAll();
                }
                return;
            }
        } catch(Throwable t) {
            Logger.ERROR(prefix + "Failed to init native, enter in loopback mode!", t);
            // Assign fake handle
            handle = System.currentTimeMillis();
        }
        // else Success
        if (Logger.DEBUG) Logger.DEBUG(prefix);
        // The timeout checker runs whenever initialization succeeds, because loopback responses
        // can exist in any mode. The native event thread is skipped in loopback-only mode.
        loopbackTimeoutCheck = new LoopbackTimeoutCheck();
        loopbackTimeoutCheck.start();
        if (!LOOPBACK_MODE_ONLY) {
            NativeQueue nq = new NativeQueue(handle);
            nq.start();
        }
        synchronized(BrewCommsImpl.class) {
            resInit = 0;
            BrewCommsImpl.class.notifyAll();
        }
    }

    /**
     * Uninitialize the native library.
     */
    static void deinit() {
        final String prefix = "[BrewCommsImpl][" + Long.toHexString(handle) + "][deinit] ";
        if (Logger.DEBUG) Logger.DEBUG(prefix);
        long oldHandle = 0;
        LoopbackTimeoutCheck oldLoopback = null;
        // The handle and the checker are detached under the monitor, so other calls see handle 0
        // at once. Stopping the checker and the native deinit run after the monitor is released.
        synchronized(BrewCommsImpl.class) {
            if (javaInstances.size() != 0) {
                if (Logger.DEBUG) Logger.DEBUG(prefix + "There are still " + javaInstances.size() + " java objects skip deinit.");
                return;
            }
            oldHandle = handle;
            handle = 0;
            oldLoopback = loopbackTimeoutCheck;
            loopbackTimeoutCheck = null;
        }
        if (Logger.DEBUG) Logger.DEBUG(prefix + "oldHandle: 0x" + Long.toHexString(oldHandle) + " oldLoopback: " + oldLoopback);
        if (oldLoopback != null) {
            // stopThread only flags and wakes the checker and does not wait for it to exit. A
            // listener already being notified of a timeout can still run after this returns.
            oldLoopback.stopThread();
        }
        // A handle of 0 means not initialized or already deinitialized, so there is nothing native
        // to release.
        if (oldHandle == 0) {
            return;
        }
        try {
            int res = 0;
            if (!LOOPBACK_MODE_ONLY) {
                res = BrewCommsNative.nDeinit(oldHandle);
            }
            if (res != 0) {
                Logger.ERROR(prefix + "Failed to deinit native, err: " + res);
                return;
            }
        } catch(Throwable t) {
            Logger.ERROR(prefix + "Failed to deinit native", t);
        }
        if (Logger.DEBUG) Logger.DEBUG(prefix);
    }

    public BrewCommsImpl() throws Exception {
        final String prefix = "[BrewCommsImpl][" + Long.toHexString(handle) + "]<init> ";
        if (Logger.DEBUG) Logger.DEBUG(prefix + "this: " + this);
        // All shared static state (handle, resInit, modules, responses, messages, javaInstances
        // and both ID counters) is guarded by the monitor of the BrewCommsImpl Class object, and
        // every wait and notifyAll uses that same monitor. Only the first constructor to see
        // handle 0 runs init(). It marks handle -1 first, so concurrent constructors wait for its
        // result instead of initializing a second time.
        synchronized(BrewCommsImpl.class) {
            if (handle != 0) {
                if (handle == -1) {
                    if (Logger.DEBUG) Logger.DEBUG(prefix + "Waiting init...");
                    // Waits in 5 s slices until init() moves handle off -1. init() calls notifyAll
                    // on this monitor once handle and resInit hold their final values.
                    while(handle == -1) {
                        try {
                            BrewCommsImpl.class.wait(5000); // wait for 5 sec for init
                        } catch(InterruptedException ie) {
                            Logger.ERROR(prefix + "Interrupted to wait init!");
                            throw new Exception("Interrupted to wait init BrewComms");
                        }
                    }
                    if (Logger.DEBUG) Logger.DEBUG(prefix + "Waiting done resInit: " + resInit);
                    // On failure init() has reset handle to 0 and left the error in resInit, which
                    // is rethrown here.
                    if (resInit != 0) {
                        throw new Exception("Failed to ini BrewComms err: " + resInit);
                    }
                    // else initialization successful
                    javaInstances.addElement(this);
                    return;
                }
                if (Logger.DEBUG) Logger.DEBUG(prefix + "Native already initialized.");
                javaInstances.addElement(this);
                return;
            }
            // protect for other simultaneous creations
            handle = -1;
            // The instance is registered before init() runs, so a concurrent dispose() of another
            // instance sees a nonzero count and does not deinit under it. It is removed again
            // below if init fails.
            javaInstances.addElement(this);
        }
        // Runs outside the monitor so waiting constructors are not blocked during the native
        // setup. init() takes the monitor itself to publish its result. When it throws (no target
        // type), handle goes back to 0 and this instance is removed, so later constructors do not
        // wait forever.
        try {
            init();
        } catch(RuntimeException re) {
            synchronized(BrewCommsImpl.class) {
                resInit = -1;
                handle = 0;
                javaInstances.removeElement(this);
                BrewCommsImpl.class.notifyAll();
            }
            throw re;
        }
        if (resInit != 0) {
            synchronized(BrewCommsImpl.class) {
                javaInstances.removeElement(this);
            }
            throw new Exception("Failed to init BrewComms err: " + resInit);
        }
    }

    /**
     * Called to bind a CommsListener to this Comms.
     *
     * @param iModuleID the ID of the bound module.
     * @param iCommsListener the Comms Listener that will process all messages for the
     *        selected module.
     * @return 0 if no error has occurred otherwise an error code from the interface NSdk.Errors.
     */
    public int bind(String iModuleID, CommsListener iCommsListener) {
        final String prefix = "[BrewCommsImpl][" + Long.toHexString(handle) + "][bind] ";
        if (Logger.DEBUG) Logger.DEBUG(prefix + "\n  iModuleID: " + iModuleID + "\n  iCommsListener: " + iCommsListener + "\n  bindModuleID: " + bindModuleID);
        // The ID is trimmed before it is checked and stored, so " a" and "a" name the same module.
        // null or blank gives -502.
        iModuleID = (iModuleID == null) ? iModuleID : iModuleID.trim();
        if ((iModuleID == null) || (iModuleID.length() == 0)) {
            return ERR_INVALID_ARG;
        }
        if (iCommsListener == null) {
            return ERR_INVALID_ARG;
        }
        if (handle == 0) {
            Logger.ERROR(prefix + "Invalid handle");
            return ERR_DISPOSED;
        }
        // else ok
        synchronized(BrewCommsImpl.class) {
            // Each instance binds at most one module (-7003 on a second call). Module IDs are
            // unique across all instances (-7001) because modules is static.
            if (bindModuleID != null) {
                //bind method was called second time using the same BrewCommsImpl instance
                return ERR_COMMS_INSTANCE_ALREADY_BIND;
            }
            if (modules.get(iModuleID) != null) {
                return ERR_COMMS_MODULE_ALREADY_BIND;
            }
            // else
            modules.put(iModuleID, iCommsListener);
            // localModules lets dispose() remove exactly the modules this instance added.
            localModules.addElement(iModuleID);
            // This becomes the source module ID of every message this instance posts.
            bindModuleID = iModuleID;
            return 0;
        }
    }

    /**
     * Completes the request with the given response ID. The response is passed to native,
     * or in loopback mode to the post listener of the original message.
     *
     * @param iResponseID the responseID of the processed message.
     * @param iResponse the response message from a certain processed message.
     * @return 0 if no error has occurred otherwise an error code from the interface NSdk.Errors.
     */
    public int complete(int iResponseID, CommsMessage iResponse) {
        final String prefix = "[BrewCommsImpl][" + Long.toHexString(handle) + "][complete] ";
        if (Logger.DEBUG) Logger.DEBUG(prefix + "\n  iResponseID: " + iResponseID + "\n  iResponse: " + iResponse);
        if (handle == 0) {
            Logger.ERROR(prefix + " Invalid handle");
            return ERR_DISPOSED;
        }
        // else ok
        Object[] rspArr = null;
        synchronized(BrewCommsImpl.class) {
            // Removing the entry under the monitor makes each response ID usable once. A second
            // complete(), or one that comes after the loopback checker timed the entry out,
            // returns -504.
            rspArr = (Object[])responses.remove(new Integer(iResponseID));
        }
        if (rspArr == null) {
            Logger.ERROR(prefix + " Invalid iResponseID: " + iResponseID);
            return ERR_NOT_FOUND;
        }
        // call native directly if not testing loopback set rspArr[0] != LOOPBACK_RESPONSE
        if (rspArr[0] != LOOPBACK_RESPONSE) {
            try {
                int rspID = ((Integer)rspArr[1]).intValue();
                BrewCommsMsg brewMsg = new BrewCommsMsg();
                brewMsg.dstModuleID = null;
                brewMsg.srcModuleID = iResponse.getModuleID();
                brewMsg.param = iResponse.getMessageInt();
                brewMsg.buff = iResponse.getDataBuffer();
                brewMsg.osProtocolSpecific = iResponse.getProtocolSpecificObject();
                if (Logger.DEBUG) Logger.DEBUG(prefix + "Call nComplete\n  rspID: " + rspID + "\n  brewMsg: " + brewMsg);
                if (Logger.DEBUG || Logger.DEBUG_DATA) {
                    byte[] data = brewMsg.buff;
                    Logger.DEBUG("[send response]"
                        + "\n........[intRspID] " + iResponseID
                        + "\n........[rspID] " + rspID
                        + "\n........[srcTarget] " + COMMS_TARGET_TYPE
                        + "\n........[srcModuleID] " + bindModuleID
                        + "\n........[followupModuleID] " + brewMsg.srcModuleID
                        + "\n........[status] " + brewMsg.param
                        + "\n........[dataLen] " + ((data == null) ? 0 : data.length)
                        + "\n" + Logger.DUMP_DATA(data));
                }
                int res = BrewCommsNative.nComplete(handle, rspID, brewMsg);
                // Native errors are mapped through BrewErrors.translate. A Throwable from the
                // native call is only logged, and 0 is returned.
                if (res != 0) {
                    Logger.ERROR(prefix + "Failed to complete native, err: " + res);
                    return BrewErrors.translate(res);
                }
                // else success
            } catch(Throwable t) {
                Logger.ERROR(prefix + "Failed to complete native", t);
            }
        } else {
            // Loopback
            LoopbackRspData rspData = (LoopbackRspData)rspArr[1];
            if (rspData != null) {
                if (Logger.DEBUG || Logger.DEBUG_DATA) {
                    byte[] data = iResponse.getDataBuffer();
                    Logger.DEBUG("[received response][loopback]"
                        + "\n........[intMsgID] 0"
                        + "\n........[javaMsgID] " + rspData.javaMsgID
                        + "\n........[postRes] " + rspData.rspRes
                        + "\n........[postListener] " + rspData.postListener
                        + "\n........[dstTarget] " + rspData.destTargetID.getTargetType()
                        + "\n........[dstModuleID] " + null
                        + "\n........[srcTarget] " + COMMS_TARGET_TYPE
                        + "\n........[srcModuleID] " + iResponse.getModuleID()
                        + "\n........[status] " + iResponse.getMessageInt()
                        + "\n........[dataLen] " + ((data == null) ? 0 : data.length)
                        + "\n" + Logger.DUMP_DATA(data));
                }
                // rspRes is always 0 for loopback entries, so the listener gets success plus the
                // module's response. Expiry is reported separately by LoopbackTimeoutCheck with
                // -7007.
                if (rspData.postListener != null) {
                    if (Logger.DEBUG) Logger.DEBUG(prefix + "Notify loopback.\n  postListener: " + rspData.postListener + "\n  javaMsgID: " + rspData.javaMsgID + "\n  iResponse: " + iResponse);
                    try {
                        rspData.postListener.response(rspData.rspRes, rspData.destTargetID, rspData.javaMsgID, iResponse);
                    } catch(Throwable t) {
                        Logger.ERROR(prefix + "Failed to call response.", t);
                    }
                }
            }
        }
        return 0;
    }

    /**
     * Returns the target id of this Comms; the transport ID is not checked.
     *
     * @param iTransportID the string representing the transport id.
     * @param oTargetID the destination target id.
     * @return 0 if no error has occurred otherwise an error code from the interface NSdk.Errors.
     */
    public int getTargetID(String iTransportID, TargetID oTargetID) {
        // This always reports this comms's own fixed type and instance number, whatever
        // iTransportID is. oTargetID must be non-null.
        oTargetID.setTargetType(COMMS_TARGET_TYPE);
        oTargetID.setInstanceNumber(COMMS_INSTANCE_NUMBER);
        return 0;
    }

    /**
     * Posts messages asynchronously, but it is loss proof. The postMessage() method can
     * return to the client before any response is received or error occurs. Method may post
     * message to the internal Comms module. Method may post message to the external Comms module.
     *
     * @param iDestTarget the destination target address
     *
     * @param iMessage the message to be sent. The field CommsMessage.ModuleID must be set
     *        and must denote the destination module inside the destination target.
     *
     * @param iTimeout the duration of the message processing
     *
     * @param iJavaMsgID some IDentifier provided by the higher Java layer
     *        and it comes back as parameter of PostListener.response(....).
     *
     * @param iPostListener Implementation of the PostListener interface.
     *        Each time when the response to this message comes the response()
     *        method will be called If the response message is important to
     *        be checked, implement PostListener and response() method.
     *        Otherwise the iPostListener parameter can be null and the
     *        respective messages will not be checked for status/error.
     *
     * @return 0 if no error has occurred otherwise an error code from the interface NSdk.Errors.
     *         The success ERROR_CODE means only the message is put to the Comms.
     *         However the success ERROR_CODE doesn't mean PostListener.response()
     *         will not be called with error after that function returns with success ERROR_CODE.
     *         The success ERROR_CODE might mean that at the moment of calling the function
     *         the message has been sent, but before or during processing an error has occurred.
     */
    public int postMessage(TargetInfo iDestTarget, CommsMessage iMessage, long iTimeout, int iJavaMsgID, PostListener iPostListener) {
        final String prefix = "[BrewCommsImpl][" + Long.toHexString(handle) + "][postMessage] ";
        if (Logger.DEBUG) Logger.DEBUG(prefix + "\n  iDestTarget: " + iDestTarget
                + "\n  iMessage: " + iMessage
                + "\n  iTimeout: " + iTimeout
                + "\n  iJavaMsgID: " + iJavaMsgID
                + "\n  iPostListener: " + iPostListener);
        int res = 0;
        // validate params
        if ((iDestTarget == null) || (iMessage == null)) {
            return ERR_INVALID_ARG;
        }
        TargetID destTargetID = iDestTarget.getTargetID();
        if (destTargetID == null) {
            return ERR_INVALID_ARG;
        }
        // Past this check, a target whose type equals COMMS_TARGET_TYPE and whose instance equals
        // COMMS_INSTANCE_NUMBER goes in-process to a module bound in this JVM, unless
        // LOOPBACK_USE_NATIVE forces it through native. Every other target goes to native.
        if (handle == 0) {
            Logger.ERROR(prefix + "Invalid handle");
            return ERR_DISPOSED;
        }
        // else ok
        // for internal comms call the internal module listener at once
        if (COMMS_TARGET_TYPE.equals(destTargetID.getTargetType())
                && (destTargetID.getInstanceNumber() == COMMS_INSTANCE_NUMBER)
                && !LOOPBACK_USE_NATIVE) {
            // Loopback: the message is processed by the internal module in its own thread
            String moduleID;
            CommsListener module;
            synchronized(BrewCommsImpl.class) {
                moduleID = iMessage.getModuleID();
                // The lookup uses the destination module ID from the message. modules holds
                // listeners from every instance, so any instance can reach any bound module.
                module = (CommsListener)modules.get(moduleID);
            }
            if (module == null) {
                // No Callback ?
                if (Logger.DEBUG) Logger.DEBUG(prefix + "Failed to find internal module complete iPostListener: " + iPostListener + " iJavaMsgID: " + iJavaMsgID + " res: ERR_NOT_FOUND");
                if (Logger.DEBUG || Logger.DEBUG_DATA) {
                    byte[] data = null;
                    Logger.DEBUG("[received response][loopback module not found]"
                        + "\n........[intMsgID] 0"
                        + "\n........[javaMsgID] " + iJavaMsgID
                        + "\n........[postRes] " + ERR_NOT_FOUND
                        + "\n........[postListener] " + iPostListener
                        + "\n........[dstTarget] " + destTargetID.getTargetType()
                        + "\n........[dstModuleID] " + null
                        + "\n........[srcTarget] " + COMMS_TARGET_TYPE
                        + "\n........[srcModuleID] " + null
                        + "\n........[status] " + null
                        + "\n........[dataLen] " + ((data == null) ? 0 : data.length)
                        + "\n" + Logger.DUMP_DATA(data));
                }
                // An unknown local module is reported to the listener at once with -504, on the
                // caller's thread, while postMessage itself returns 0. With a null listener
                // nothing is reported.
                if (iPostListener != null) {
                    try {
                        iPostListener.response(ERR_NOT_FOUND, destTargetID, iJavaMsgID, null);
                    } catch(Throwable t) {
                        Logger.ERROR(prefix + "Failed to call response.", t);
                    }
                }
                return 0;
            }
            // else module found continue
            // now register iPostListener to iJavaMsgID
            int internalRspID;
            // The response entry is registered before the processing thread starts, so a
            // complete() from the module's thread finds it. rspIDCounter is shared with
            // commsModuleHandler, so loopback and native response IDs do not collide until the
            // counter wraps.
            synchronized(BrewCommsImpl.class) {
                internalRspID = rspIDCounter++;
                LoopbackRspData rspData = new LoopbackRspData();
                rspData.rspRes = 0;
                rspData.postListener = iPostListener;
                // The listener later sees this comms's own target rather than the caller's
                // TargetID object.
                rspData.destTargetID = new TargetID(COMMS_TARGET_TYPE, COMMS_INSTANCE_NUMBER);
                rspData.javaMsgID = iJavaMsgID;
                // A timeout of 0 or less disables expiry, so the entry stays until complete() is
                // called.
                rspData.timeout = iTimeout;
                rspData.begTime = System.currentTimeMillis();
                Object[] rspArr = new Object[] {LOOPBACK_RESPONSE, rspData};
                responses.put(new Integer(internalRspID), rspArr);
            }
            // Create dummy TargetID
            TargetID srcTargetID = new TargetID(COMMS_TARGET_TYPE, COMMS_INSTANCE_NUMBER);
            // The module receives this instance's bound module ID as the source, or null if bind()
            // was not called, as the native path does.
            CommsMessage commsMsg = new CommsMessage(bindModuleID, iMessage.getMessageInt(), iMessage.getDataBuffer(), iMessage.getProtocolSpecificObject());
            // Start in loopback we use srcTargetID and iDestModuleID
            ProcessMsg sendMsg = new ProcessMsg(module /*iDestCommsListener*/,
                    moduleID /*iDestModuleID*/,
                    srcTargetID,
                    commsMsg,
                    internalRspID,
                    0);
            if (Logger.DEBUG) Logger.DEBUG(prefix + "Starting new thread to process internal module msg: " + sendMsg);
            // Each message gets its own thread, so the module may call complete() or post again
            // without blocking this caller.
            sendMsg.start();
            return 0;
        }
        // else external comms call native
        String trgType = destTargetID.getTargetType();
        // An external target type is a Brew application class ID, either hex with a 0x prefix (any
        // case) or decimal. It is parsed as a long and masked to 32 bits, so "0xFFFFFFFF" and
        // "4294967295" both give -1 and "0x100000001" gives 1. A parse failure returns -2.
        trgType = (trgType == null) ? "" : trgType.trim();
        final int destAppClsID;
        try {
            if (trgType.toLowerCase().startsWith("0x")) {
                destAppClsID = (int)(0xffffffffL & Long.parseLong(trgType.substring(2), 16));
            } else {
                destAppClsID = (int)(0xffffffffL & Long.parseLong(trgType));
            }
        } catch(Throwable t) {
            Logger.ERROR(prefix + "Failed to parse target type must be Brew APPClSID: " + trgType, t);
            return ERR_EXCEPTION;
        }
        // Master mutex to be atomic between internalMsgID and put to messages
        int internalMsgID = 0;
        try {
            // The entry is stored before nPostMessage is called, so commsPostHandler on the native
            // thread finds it even if the result arrives before nPostMessage returns.
            synchronized(BrewCommsImpl.class) {
                internalMsgID = msgIDCounter++;
                MessageData msgData = new MessageData();
                msgData.postListener = iPostListener;
                // Create copy of real TargetID which is close to the Brew targetID
                msgData.destTargetID = new TargetID(destTargetID.getTargetType(), destTargetID.getInstanceNumber());
                msgData.javaMsgID = iJavaMsgID;
                messages.put(new Integer(internalMsgID), msgData);
            }
            BrewCommsMsg brewMsg = new BrewCommsMsg();
            brewMsg.dstModuleID = iMessage.getModuleID();
            brewMsg.srcModuleID = bindModuleID;
            brewMsg.param = iMessage.getMessageInt();
            brewMsg.buff = iMessage.getDataBuffer();
            brewMsg.osProtocolSpecific = iMessage.getProtocolSpecificObject();
            if (Logger.DEBUG) Logger.DEBUG(prefix + "Call nPostMessage"
                + "\n  destAppClsID: 0x" + Integer.toHexString(destAppClsID)
                + "\n  internalMsgID: " + internalMsgID
                + "\n  brewMsg: " + brewMsg);
            if (Logger.DEBUG || Logger.DEBUG_DATA) {
                byte[] data = brewMsg.buff;
                Logger.DEBUG("[post message]"
                    + "\n........[intMsgID] " + internalMsgID
                    + "\n........[javaMsgID] " + iJavaMsgID
                    + "\n........[timeout] " + iTimeout
                    + "\n........[postListener] " + iPostListener
                    + "\n........[dstTarget] 0x" + Integer.toHexString(destAppClsID)
                    + "\n........[dstModuleID] " + brewMsg.dstModuleID
                    + "\n........[srcTarget] " + COMMS_TARGET_TYPE
                    + "\n........[srcModuleID] " + brewMsg.srcModuleID
                    + "\n........[actionID] " + brewMsg.param
                    + "\n........[dataLen] " + ((data == null) ? 0 : data.length)
                    + "\n" + Logger.DUMP_DATA(data));
            }
            // Clamp long timeout to the int range
            int intTimeout = (iTimeout > 0x7fffffff) ? 0x7fffffff : (int)iTimeout;
            // For example, 3000000000 ms becomes 2147483647, about 24.8 days.
            res = BrewCommsNative.nPostMessage(handle, destAppClsID, brewMsg, intTimeout, internalMsgID);
            if (Logger.DEBUG) Logger.DEBUG(prefix + "nPostMessage res: " + res);
            // The native result is mapped to this API's error codes. A Throwable anywhere in this
            // block yields -2.
            res = BrewErrors.translate(res);
        } catch(Throwable t) {
            Logger.ERROR(prefix + "Failed to postMessage native", t);
            res = ERR_EXCEPTION;
        }
        // A failed post gets no result from native, so its entry is dropped here.
        if (res != 0) {
            synchronized(BrewCommsImpl.class) {
                messages.remove(new Integer(internalMsgID));
            }
        }
        return res;
    }

    /**
     * Get the current TargetManager of the Remote Core
     * @param oTargetManager contains the current TargetManager object
     * @return code indicating the success of the method execution. See Errors interface for details.
     */
    public int getRemoteCoreTargetManager(TargetManager[] oTargetManager) {
        // Always returns -508 and leaves the output array untouched.
        return ERR_NOT_SUPPORTED;
    }

    /**
     * Set the TargetManager object. It will be used by the Remote Core.
     * @param iTargetManager the new TargetManager object to be set.
     * @return code indicating the success of the method execution. See Errors interface for details.
     */
    public int setRemoteCoreTargetManager(TargetManager iTargetManager) {
        return ERR_NOT_SUPPORTED;
    }

    /**
     * Sends message. Transmits the supplied message to the supplied target.
     *
     * @param iDestTarget the target to which the message will be delivered
     * @param iMessage the message to be sent to the selected target
     * @param iTimeout defines timeout value in ms. It is used if synchronized request
     *        is used and specifies the time to wait for response message. If the
     *        response is not received in specified timeout period the message
     *        is considered as not delivered.
     * @param oResponse a container for the response message
     * @return 0 if no error has occurred otherwise an error code from the interface NSdk.Errors.
     */
    public int sendMessage(TargetInfo iDestTarget, CommsMessage iMessage, long iTimeout, CommsMessage oResponse) {
        final String prefix = "[BrewCommsImpl][" + Long.toHexString(handle) + "][sendMessage] ";
        if (Logger.DEBUG) Logger.DEBUG(prefix + "\n  iDestTarget: " + iDestTarget
                + "\n  iMessage: " + iMessage
                + "\n  iTimeout: " + iTimeout
                + "\n  oResponse: " + oResponse);
        // validate params
        if ((iDestTarget == null) || (iMessage == null)) {
            return ERR_INVALID_ARG;
        }
        TargetID destTargetID = iDestTarget.getTargetID();
        if (destTargetID == null) {
            return ERR_INVALID_ARG;
        }
        if (oResponse == null) {
            return ERR_INVALID_ARG;
        }
        // The time-based ID only has to match what comes back through this listener. It is cut to
        // the low 32 bits and may be negative.
        SendPostListener spl = new SendPostListener((int)System.currentTimeMillis(), oResponse);
        int res = postMessage(iDestTarget, iMessage, iTimeout, spl.msgID, spl);
        if (res == 0) {
            if (Logger.DEBUG) Logger.DEBUG(prefix + "Waiting post to finish...");
            try {
                synchronized(spl) {
                    // There is no overall deadline here. The loop ends only once the listener
                    // runs: via commsPostHandler, or, for loopback, via complete() or the timeout
                    // checker (the latter only when iTimeout > 0). For an unknown loopback module
                    // the listener has already run, so completed is true before the first wait.
                    while(!spl.completed) {
                        spl.wait(5000); // Wait for 5 sec for post to end
                    }
                }
            } catch(Throwable t) {
                Logger.DEBUG(prefix + "Waiting failed!", t);
                res = ERR_COMMS_FAILED_WAIT_NOTIFY;
            }
            // rspRes is read after completed was seen under spl's monitor, so the listener's
            // writes are visible here.
            if (spl.completed) {
                res = spl.rspRes;
            }
            if (Logger.DEBUG) Logger.DEBUG(prefix + "Wait finish res: " + res + " oResponse: " + oResponse);
        }
        return res;
    }

    public void dispose() {
        final String prefix = "[BrewCommsImpl][" + Long.toHexString(handle) + "][dispose] ";
        if (Logger.DEBUG) Logger.DEBUG(prefix);
        boolean callDeinit = false;
        synchronized(BrewCommsImpl.class) {
            // Only the first dispose() of an instance removes its modules. A repeated call removes
            // nothing but can still trigger deinit when no instances remain.
            if (javaInstances.removeElement(this)) {
                // unregister all modules created by this comms OS API instance
                for(int i = 0; i < localModules.size(); i++) {
                    Object moduleID = localModules.elementAt(i);
                    modules.remove(moduleID);
                }
                localModules.clear();
            }
            callDeinit = (javaInstances.size() == 0);
        }
        // deinit() rechecks the instance count under the monitor, so a constructor that registered
        // in between keeps the native layer alive.
        if (callDeinit) {
            if (Logger.DEBUG) Logger.DEBUG(prefix + "Call deinit()...");
            deinit();
        }
    }

    /**
     * Called by native when message arrive to java.
     */
    protected static void commsModuleHandler(long handle, int srcAppClsID, int responseID, BrewCommsMsg brewCommsMsg) {
        final String prefix = "[BrewCommsImpl][" + Long.toHexString(handle) + "][commsModuleHandler] ";
        if (Logger.DEBUG) Logger.DEBUG(prefix + "\n  srcAppClsID: 0x" + Integer.toHexString(srcAppClsID)
                + "\n  responseID: " + responseID
                + "\n  brewCommsMsg: " + brewCommsMsg);
        int internalRspID = 0; // If 0 then don't send the message over native.
        CommsListener module = null;
        // The native response ID is kept under a fresh internal ID. The module answers with
        // complete(internalRspID), which finds this entry and passes the native ID on to
        // nComplete.
        synchronized(BrewCommsImpl.class) {
            module = (CommsListener)modules.get(brewCommsMsg.dstModuleID);
            if (module != null) {
                internalRspID = rspIDCounter++;
                Object[] rspArr = new Object[] {null, new Integer(responseID)};
                responses.put(new Integer(internalRspID), rspArr);
            }
        }
        // Create fake brew targetID from srcTarget
        TargetID srcTargetID = new TargetID("0x" + Integer.toHexString(srcAppClsID), 1);
        if (Logger.DEBUG || Logger.DEBUG_DATA) {
            byte[] data = brewCommsMsg.buff;
            Logger.DEBUG("[received message]"
                + "\n........[intRspID] " + internalRspID
                + "\n........[rspID] " + responseID
                + "\n........[module] " + module
                + "\n........[dstTarget] " + COMMS_TARGET_TYPE
                + "\n........[dstModuleID] " + brewCommsMsg.dstModuleID
                + "\n........[srcTarget] " + srcTargetID.getTargetType()
                + "\n........[srcModuleID] " + brewCommsMsg.srcModuleID
                + "\n........[actionID] " + brewCommsMsg.param
                + "\n........[dataLen] " + ((data == null) ? 0 : data.length)
                + "\n" + Logger.DUMP_DATA(data));
        }
        // With no bound module, the native request is answered at once with status -504 and no
        // data.
        if (module == null) {
            Logger.ERROR(prefix + "No such module: " + brewCommsMsg.dstModuleID, new Throwable("<from here>"));
            // No Callback
            BrewCommsMsg brewMsg = new BrewCommsMsg();
            brewMsg.dstModuleID = null;
            brewMsg.srcModuleID = null;
            brewMsg.param = ERR_NOT_FOUND;
            brewMsg.buff = null;
            brewMsg.osProtocolSpecific = null;
            if (Logger.DEBUG) Logger.DEBUG(prefix + "Call nComplete rspID: " + responseID + " brewMsg: " + brewMsg);
            if (Logger.DEBUG || Logger.DEBUG_DATA) {
                byte[] data = brewMsg.buff;
                Logger.DEBUG("[send response][module not found]"
                    + "\n........[intRspID] 0"
                    + "\n........[rspID] " + responseID
                    + "\n........[srcTarget] " + COMMS_TARGET_TYPE
                    + "\n........[srcModuleID] " + brewCommsMsg.dstModuleID
                    + "\n........[followupModuleID] " + brewMsg.srcModuleID
                    + "\n........[status] " + brewMsg.param
                    + "\n........[dataLen] " + ((data == null) ? 0 : data.length)
                    + "\n" + Logger.DUMP_DATA(data));
            }
            int res = BrewCommsNative.nComplete(handle, responseID, brewMsg);
            if (res != 0) {
                Logger.ERROR(prefix + "Failed to complete native, err: " + res);
            }
            return;
        }
        // else module found continue
        CommsMessage commsMsg = new CommsMessage(brewCommsMsg.srcModuleID, brewCommsMsg.param, brewCommsMsg.buff, brewCommsMsg.osProtocolSpecific);
        ProcessMsg processMsg = new ProcessMsg(module /*iDestCommsListener*/,
                brewCommsMsg.dstModuleID /*iDestModuleID*/,
                srcTargetID,
                commsMsg,
                internalRspID,
                responseID);
        if (Logger.DEBUG) Logger.DEBUG(prefix + "Starting new thread to process: " + processMsg);
        processMsg.start();
    }

    /**
     * Called by native when post complete (error, timeout, arrive response or response not expected).
     */
    protected static void commsPostHandler(long handle, int postResult, int destAppClsID, int internalMsgID, BrewCommsMsg brewCommsRsp) {
        final String prefix = "[BrewCommsImpl][" + Long.toHexString(handle) + "][commsPostHandler] ";
        if (Logger.DEBUG) Logger.DEBUG(prefix + "\n  postResult: " + postResult
                + "\n  destAppClsID: 0x" + Integer.toHexString(destAppClsID)
                + "\n  internalMsgID: " + internalMsgID
                + "\n  brewCommsRsp: " + brewCommsRsp);
        MessageData msgData = null;
        synchronized(BrewCommsImpl.class) {
            // Removing the entry means the listener fires at most once per posted message. A
            // result for an unknown or already handled ID is logged and dropped.
            msgData = (MessageData)messages.remove(new Integer(internalMsgID));
        }
        if (msgData == null) {
            Logger.ERROR(prefix + "Failed to find msgData for internalMsgID: " + internalMsgID);
            return;
        }
        // else for MsgData
        if ((Logger.DEBUG || Logger.DEBUG_DATA) && brewCommsRsp != null) {
            byte[] data = brewCommsRsp.buff;
            Logger.DEBUG("[received response]"
                + "\n........[intMsgID] " + internalMsgID
                + "\n........[javaMsgID] " + msgData.javaMsgID
                + "\n........[postRes] " + postResult
                + "\n........[postListener] " + msgData.postListener
                + "\n........[dstTarget] " + msgData.destTargetID.getTargetType()
                + "\n........[dstModuleID] " + brewCommsRsp.dstModuleID
                + "\n........[srcTarget] " + COMMS_TARGET_TYPE
                + "\n........[srcModuleID] " + brewCommsRsp.srcModuleID
                + "\n........[status] " + brewCommsRsp.param
                + "\n........[dataLen] " + ((data == null) ? 0 : data.length)
                + "\n" + Logger.DUMP_DATA(data));
        }
        if (msgData.postListener != null) {
            // create error for java caller
            if (Logger.DEBUG) Logger.DEBUG(prefix + "Notify postListener: " + msgData.postListener);
            try {
                postResult = BrewErrors.translate(postResult);
                CommsMessage commsRsp = null;
                // When brewCommsRsp is null, the listener receives a null response message.
                if (brewCommsRsp != null) {
                    commsRsp = new CommsMessage();
                    commsRsp.setModuleID(brewCommsRsp.srcModuleID);
                    commsRsp.setMessageInt(brewCommsRsp.param);
                    commsRsp.setDataBuffer(brewCommsRsp.buff);
                    commsRsp.setProtocolSpecificObject(brewCommsRsp.osProtocolSpecific);
                }
                msgData.postListener.response(postResult, msgData.destTargetID, msgData.javaMsgID, commsRsp);
            } catch(Throwable t) {
                Logger.ERROR(prefix + "Failed to call response.", t);
            }
        } else {
            if (Logger.DEBUG) Logger.DEBUG(prefix + "No postListener skip notify.");
        }
    }

    /**
     * Simple synchronized wrapper class to use postMessage() as sendMessage().
     */
    static class SendPostListener implements PostListener {

        protected CommsMessage response;
        protected int msgID;
        protected int rspRes;
        protected boolean completed;

        public SendPostListener(int iMsgID, CommsMessage oResponse) {
            response = oResponse;
            msgID = iMsgID;
        }

        public void response(int iRes, TargetID iDestTargetID, int iMessageID, CommsMessage iResponse) {
            final String prefix = "[SendPostListener][response] ";
            if (Logger.DEBUG) Logger.DEBUG(prefix + "\n  iRes: " + iRes
                    + "\n  iDestTargetID: " + iDestTargetID
                    + "\n  iMessageID: " + iMessageID
                    + "\n  iResponse: " + iResponse);
            // A response with another ID is ignored. completed then stays false, and sendMessage
            // keeps waiting.
            if (iMessageID != msgID) {
                Logger.ERROR(prefix + "Message IDs not match expected: " + msgID + " given: " + iMessageID);
                return;
            }
            // else ok should be it
            rspRes = iRes;
            // The fields are copied into the caller's oResponse before completed is set under the
            // monitor, so the waiter never sees completed with a half-filled response.
            if (iResponse != null) {
                response.setModuleID(iResponse.getModuleID());
                response.setMessageInt(iResponse.getMessageInt());
                response.setDataBuffer(iResponse.getDataBuffer());
                response.setProtocolSpecificObject(iResponse.getProtocolSpecificObject());
            }
            synchronized(this) {
                completed = true;
                notifyAll();
            }
        }
    }

    /**
     * Thread that passes a message to the process function of a module.
     */
    public static class ProcessMsg extends Thread {

        protected CommsListener module;
        protected String moduleID;
        protected TargetID srcTargetID;
        protected CommsMessage message;
        protected int internalRspID;
        protected int nativeRspID;

        public ProcessMsg(CommsListener iModule, String iModuleID, TargetID srcTargetID, CommsMessage iMessage, int iInternalRspID, int iNativeRspID) {
            super("[BrewCommsImpl][ProcessMsg][" + iInternalRspID + "][" + iNativeRspID + "]");
            module = iModule;
            moduleID = iModuleID;
            // Create copy of the message
            message = new CommsMessage();
            message.setModuleID(iMessage.getModuleID());
            message.setMessageInt(iMessage.getMessageInt());
            message.setDataBuffer(iMessage.getDataBuffer());
            message.setProtocolSpecificObject(iMessage.getProtocolSpecificObject());
            internalRspID = iInternalRspID;
            nativeRspID = iNativeRspID;
            // Create copy of the TargetID.
            this.srcTargetID = new TargetID(srcTargetID.getTargetType(), srcTargetID.getInstanceNumber());
        }

        public void run() {
            final String prefix = "[ProcessMsg][run] ";
            try {
                if (Logger.DEBUG) Logger.DEBUG(prefix + "\n  srcTargetID: " + srcTargetID
                        + "\n  message: " + message
                        + "\n  module: " + module
                        + "\n  internalRspID: " + internalRspID
                        + "\n  nativeRspID: " + nativeRspID);
                // The module gets internalRspID, the key it must pass to complete(). nativeRspID
                // appears only in the thread name and the log.
                module.process(srcTargetID, message, internalRspID);
            } catch(Throwable t) {
                Logger.ERROR(prefix + "Failed to process message module: " + module, t);
            }
        }
    }

    /**
     * Thread which calls nEventQueue()
     */
    static class NativeQueue extends Thread {

        long lHandle;

        public NativeQueue(long lHandle) {
            super("[BrewComms][" + Long.toHexString(lHandle) + "][NativeQueue]");
            Logger.DEBUG("[NativeQueue] lHandle: 0x" + Long.toHexString(lHandle));
            this.lHandle = lHandle;
        }

        public void run() {
            final String prefix = "[NativeQueue][" + Long.toHexString(lHandle) + "][run] ";
            if (Logger.DEBUG) Logger.DEBUG(prefix);
            try {
                // Runs nEventQueue once. When it returns, this thread ends and nothing restarts
                // it.
                int res = BrewCommsNative.nEventQueue(lHandle);
                if (res != 0) {
                    Logger.ERROR(prefix + "nEventQueue exit with err: " + res);
                }
            } catch(Throwable t) {
                Logger.DEBUG(prefix + "Failed to call nEventQueue(...)", t);
            }
            if (Logger.DEBUG) Logger.DEBUG(prefix + "finish");
        }
    }

    /**
     * Thread to check for pending LoopbackRspData and notify their listeners on timeout.
     */
    static class LoopbackTimeoutCheck extends Thread {

        boolean runThread = true;

        public LoopbackTimeoutCheck() {
            super("[BrewComms][LoopbackTimeoutCheck]");
            Logger.DEBUG("[LoopbackTimeoutCheck]");
        }

        public void stopThread() {
            runThread = false;
            // The flag is set first, then the monitor is notified, so a checker sleeping in
            // wait(1500) rechecks runThread at once instead of after the interval.
            synchronized(BrewCommsImpl.class) {
                BrewCommsImpl.class.notifyAll();
            }
        }

        public void run() {
            final String prefix = "[LoopbackTimeoutCheck][run] ";
            if (Logger.DEBUG) Logger.DEBUG(prefix);
            Vector timeouted = new Vector();
            while(runThread) {
                synchronized(BrewCommsImpl.class) {
                    // Only loopback entries expire here. Native response entries stay until
                    // complete() is called.
                    for(Enumeration keys = responses.keys(); keys.hasMoreElements();) {
                        Integer rspID = (Integer)keys.nextElement();
                        Object[] arr = (Object[])responses.get(rspID);
                        if (arr[0] == LOOPBACK_RESPONSE) {
                            LoopbackRspData rspData = (LoopbackRspData)arr[1];
                            long endTime = System.currentTimeMillis();
                            // protect against system time changes
                            if (rspData.begTime > endTime) {
                                rspData.begTime = endTime; // set to min valid time
                            }
                            // A timeout of 0 or less never expires. Example: timeout 2000, begTime
                            // 10000 and now 12001 give 2001 > 2000. The scan repeats about every
                            // 1.5 s, so notice can come up to that long after expiry.
                            if ((rspData.timeout > 0) && ((endTime - rspData.begTime) > rspData.timeout)) {
                                // Timeouted ! Not notify recursively
                                timeouted.addElement(rspData);
                                // Removing the entry here means a later complete() for this ID
                                // returns -504 instead of answering twice.
                                responses.remove(rspID);
                                // protect against concurrent modification
                                keys = responses.keys();
                            }
                        }
                    }
                    // Sleeps only when nothing expired. wait() releases the monitor, so other
                    // threads can post and complete in the meantime.
                    if (timeouted.size() == 0) {
                        try {
                            BrewCommsImpl.class.wait(1500);
                        } catch(Throwable t) {
                            Logger.ERROR(prefix + "Wait interrupted!", t);
                            break;
                        }
                    }
                }
                // call the timeouted out of the mutex to allow notification of loopbackTimeoutCheck exit on dispose
                if (timeouted.size() > 0) {
                    for(int i = 0; i < timeouted.size(); i++) {
                        LoopbackRspData rspData = (LoopbackRspData)timeouted.elementAt(i);
                        if (rspData != null) {
                            if (Logger.DEBUG || Logger.DEBUG_DATA) {
                                byte[] data = null;
                                Logger.DEBUG("[received response][timeouted]"
                                    + "\n........[intMsgID] 0"
                                    + "\n........[javaMsgID] " + rspData.javaMsgID
                                    + "\n........[postRes] " + ERR_COMMS_TIMEOUTED
                                    + "\n........[postListener] " + rspData.postListener
                                    + "\n........[dstTarget] " + rspData.destTargetID.getTargetType()
                                    + "\n........[dstModuleID] " + null
                                    + "\n........[srcTarget] " + COMMS_TARGET_TYPE
                                    + "\n........[srcModuleID] " + null
                                    + "\n........[status] " + 0
                                    + "\n........[dataLen] " + ((data == null) ? 0 : data.length)
                                    + "\n" + Logger.DUMP_DATA(data));
                            }
                            if (rspData.postListener != null) {
                                if (Logger.DEBUG) Logger.DEBUG(prefix + "Notify timeouted loopback postListener: " + rspData.postListener + " javaMsgID: " + rspData.javaMsgID);
                                try {
                                    // Each expired listener gets -7007 and a null response,
                                    // outside the monitor.
                                    rspData.postListener.response(ERR_COMMS_TIMEOUTED, rspData.destTargetID, rspData.javaMsgID, null);
                                } catch(Throwable t) {
                                    Logger.ERROR(prefix + "Failed to call response.", t);
                                }
                            }
                        }
                    }
                    timeouted.removeAllElements();
                }
            }
            if (Logger.DEBUG) Logger.DEBUG(prefix + "finish");
        }
    }

    /**
     * Detail for the messages processed in loopback.
     */
    public static class LoopbackRspData {
        public int rspRes;
        public PostListener postListener;
        public TargetID destTargetID;
        public int javaMsgID;
        /**
         * In milliseconds. 0 or less means no expiry.
         */
        public long timeout;
        /**
         * System.currentTimeMillis() at posting. The checker moves it forward if the clock goes
         * back.
         */
        public long begTime;
    }

    /**
     * Detail for the message from internal comms send to native.
     */
    public static class MessageData {

        /**
         * May be null. commsPostHandler then only logs the result.
         */
        public PostListener postListener;
        public TargetID destTargetID;
        public int javaMsgID;

    }

    // Live instances; native deinit is skipped while any of them remain.
    protected static Vector javaInstances;

}
