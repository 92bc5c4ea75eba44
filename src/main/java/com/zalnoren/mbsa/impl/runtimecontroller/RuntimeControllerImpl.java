/*
 * Wraps a native runtime controller that is reached through a long handle. The constructor gets
 * the handle from nInit. setAutoStart, startRuntime and stopRuntime pass it to their native
 * counterparts along with the caller's arguments, and dispose releases it through nDeinit. A
 * handle of 0 means init failed or the object was disposed; each forwarding method then returns
 * ERR_DISPOSED without a native call. A Throwable raised from native code is logged and turned
 * into ERR_EXCEPTION instead of propagating.
 */
package com.zalnoren.mbsa.impl.runtimecontroller;

import com.zalnoren.mbsa.impl.utils.Logger;
import com.zalnoren.mbsa.runtimecontroller.RuntimeCallback;
import com.zalnoren.mbsa.runtimecontroller.RuntimeController;
import com.zalnoren.mbsa.targetmanager.TargetID;
import com.zalnoren.mbsa.utils.Errors;

public class RuntimeControllerImpl implements RuntimeController, Errors {
	// /////////////////////////////////////////////////
	// Members
	// /////////////////////////////////////////////////
	private long handle;

	/**
	 * handle still holds its default 0 here, so this first debug line always logs 0. A non-zero
	 * nInit result, a zero handle or a thrown Throwable is logged rather than thrown, and handle
	 * stays 0, so later calls fail with ERR_DISPOSED.
	 */
	public RuntimeControllerImpl() {
		if (Logger.DEBUG)
			Logger.DEBUG("[RuntimeControllerImpl][" + Long.toHexString(handle) + "][constructor]");

		try {
		    // The single-element array acts as an out-parameter that nInit fills with the native
		    // handle.
		    long[] handleArr = new long[1];
			int res = nInit(handleArr);
			if (res != 0) {
				Logger.ERROR("[RuntimeControllerImpl][" + Long.toHexString(handle)
						+ "][constructor] nInit err: " + res);
				return;
			}

			handle = handleArr[0];
			if (handle == 0) {
			    Logger.ERROR("[RuntimeControllerImpl][" + Long.toHexString(handle)
		                    + "][constructor] Failed to init native, handle is 0");
		        return;
			}

		} catch (Throwable t) {
			Logger.ERROR("[RuntimeControllerImpl][" + Long.toHexString(handle)
					+ "][constructor] Failed to init native", t);
		}

		if (Logger.DEBUG)
			Logger.DEBUG("[RuntimeControllerImpl][" + Long.toHexString(handle) + "][constructor]");
	}

    /**
     * The return value is nSetAutoStart's code passed through unchanged, or ERR_DISPOSED /
     * ERR_EXCEPTION from the Java side.
     */
    public int setAutoStart(TargetID iTargetID, boolean iAutoStart) {
		if (Logger.DEBUG) {
	        Logger.DEBUG("[RuntimeControllerImpl][" + Long.toHexString(handle)
	                + "][setAutoStart] iTargetID: " + iTargetID
	                + " iAutostart: " + iAutoStart);
	    }

	    int res = 0;
	    try {
			if (handle == 0L) {
				Logger.ERROR("[RuntimeControllerImpl][" + Long.toHexString(handle)
						+ "][setAutoStart] Invalid handle");
				return ERR_DISPOSED;
			}

		    res = nSetAutoStart(handle, iTargetID, iAutoStart);
			if (Logger.DEBUG)
		        Logger.DEBUG("[RuntimeControllerImpl][" + Long.toHexString(handle)
		                + "][setAutoStart] nSetAutoStart res: " + res);

	    } catch (Throwable t) {
            Logger.ERROR("[RuntimeControllerImpl][" + Long.toHexString(handle)
                    + "][setAutoStart] Failed to setAutoStart native", t);
            res = ERR_EXCEPTION;
        }

	    return res;
    }

	/**
	 * Unlike the other two methods, this one identifies the target by a type string rather than a
	 * TargetID. The callback object is handed to native code as is.
	 */
	public int startRuntime(String iTargetType, RuntimeCallback iCallback) {
	    if (Logger.DEBUG) {
	        Logger.DEBUG("[RTCImpl][" + Long.toHexString(handle)
	                + "][startRuntime] TargetType: " + iTargetType
	                + " iCallback: " + iCallback);
	    }

	    int res = 0;
	    try {
	        if (handle == 0L) {
	            Logger.ERROR("[RuntimeControllerImpl][" + Long.toHexString(handle)
	                    + "][startRuntime] Invalid handle");
	            return ERR_DISPOSED;
	        }

	        res = nStartRuntime(handle, iTargetType, iCallback);
	        if (Logger.DEBUG)
	            Logger.DEBUG("[RTCImpl][" + Long.toHexString(handle)
	                    + "][startRuntime] nStartRuntime res: " + res);
	    } catch (Throwable t) {
	        Logger.ERROR("[RTCImpl][" + Long.toHexString(handle)
	                + "][startRuntime] Failed to startRuntime native", t);
	        res = ERR_EXCEPTION;
	    }

	    return res;
	}

	/**
	 * Uses the same guard, forward and catch pattern as startRuntime, but names the target by
	 * TargetID.
	 */
	public int stopRuntime(TargetID iTargetID, RuntimeCallback iCallback) {
	    if (Logger.DEBUG) {
	        Logger.DEBUG("[RTCImpl][" + Long.toHexString(handle)
	                + "][stopRuntime] iTargetID: " + iTargetID
	                + " iCallback: " + iCallback);
	    }

	    int res = 0;
	    try {
	        if (handle == 0L) {
	            Logger.ERROR("[RuntimeControllerImpl][" + Long.toHexString(handle)
	                    + "][stopRuntime] Invalid handle");
	            return ERR_DISPOSED;
	        }

            res = nStopRuntime(handle, iTargetID, iCallback);
            if (Logger.DEBUG)
                Logger.DEBUG("[RTCImpl][" + Long.toHexString(handle)
                        + "][stopRuntime] nStopRuntime res: " + res);
        } catch (Throwable t) {
            Logger.ERROR("[RTCImpl][" + Long.toHexString(handle)
                    + "][stopRuntime] Failed to stopRuntime native", t);
            res = ERR_EXCEPTION;
        }

	    return res;
	}

	public void dispose() {
		// The handle is copied and the field zeroed before nDeinit runs. A second dispose,
		// including the one from finalize after an explicit dispose, therefore sees 0 and returns
		// without deinitialising twice.
		long lHandle = handle;
		handle = 0L;
		if (lHandle == 0L)
			return;

		if(Logger.DEBUG)
			Logger.DEBUG("[RTCImpl][" + Long.toHexString(lHandle) + "][dispose]");
		
		try {
			int res = nDeinit(lHandle);
			if (res != 0) {
				Logger.ERROR("[RTCImpl][" + Long.toHexString(lHandle)
						+ "][dispose] nDeinit err: " + res);
			}
		} catch (Throwable t) {
			Logger.ERROR("[RTCImpl][" + Long.toHexString(lHandle)
					+ "][dispose] Failed to deinit native", t);
		}
	}

	// /////////////////////////////////////////////////
	// imp Object
	// /////////////////////////////////////////////////
	protected void finalize() throws Throwable {
		super.finalize();
		// Releases the native controller when the object is collected without an explicit dispose;
		// after a dispose this call does nothing.
		this.dispose();
	}
	
	// /////////////////////////////////////////////////
	// native methods
	// /////////////////////////////////////////////////
	protected native int nInit(long[] handleOut);

	protected native int nDeinit(long handle);

	protected native int nSetAutoStart(long handle, TargetID targetID, boolean autoStart);

	protected native int nStartRuntime(long handle, String targetType, RuntimeCallback callback);

	protected native int nStopRuntime(long handle, TargetID targetID, RuntimeCallback callback);
}
