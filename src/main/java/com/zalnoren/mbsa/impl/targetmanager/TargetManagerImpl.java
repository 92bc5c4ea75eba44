/*
 * Wraps a native target-manager handle behind the TargetManager interface. The constructor gets
 * the handle from nInit. Each operation then checks that the handle is nonzero, forwards to the
 * matching native method, logs the outcome and returns the native status code, turning any thrown
 * Throwable into ERR_EXCEPTION. dispose zeroes the handle before calling nDeinit, so later
 * operations return ERR_DISPOSED, and finalize calls dispose. The TargetID lookup can also replace
 * the host of the discovered mBSA address with a system-property value while keeping its port.
 */
package com.zalnoren.mbsa.impl.targetmanager;

import static com.zalnoren.mbsa.impl.utils.Logger.DEBUG;
import static com.zalnoren.mbsa.impl.utils.Logger.DEBUG_DATA;
import static com.zalnoren.mbsa.impl.utils.Logger.ERROR;
import static com.zalnoren.mbsa.impl.utils.Logger.STACKTRACE;

import com.zalnoren.mbsa.comms.Comms;
import com.zalnoren.mbsa.impl.utils.NativeHandleAccess;
import com.zalnoren.mbsa.targetmanager.TargetID;
import com.zalnoren.mbsa.targetmanager.TargetInfo;
import com.zalnoren.mbsa.targetmanager.TargetIterator;
import com.zalnoren.mbsa.targetmanager.TargetManager;
import com.zalnoren.mbsa.transport.Address;
import com.zalnoren.mbsa.utils.Errors;

public class TargetManagerImpl implements TargetManager, Errors, NativeHandleAccess {

	/**
	 * Zero means that native initialisation failed or the object was disposed. Operations seeing
	 * zero return ERR_DISPOSED without touching native code.
	 */
	private long handle;
	/**
	 * Set only after setRemoteCoreAddress succeeds, and read only in findTarget error messages
	 * when DEBUG_DATA is on. getRemoteCoreAddress asks the native side instead of using this
	 * field.
	 */
	private Address remoteCoreAddr = null;
	/**
	 * Static, so the property is read once when the class loads. When the property is unset the
	 * value is null and the override is skipped.
	 */
	private static String OVERRIDE_MBSA_TARGET = System.getProperty("mbsa.lib.tm.mbsa.override"); // host that replaces the discovered mBSA host

	public TargetManagerImpl() {
		// handle is still 0 here, so the log tag always shows 0.
		if(DEBUG) DEBUG("[TMImpl]["+Long.toHexString(handle)+
				"][constructor]",STACKTRACE ? new Throwable("trace") : null);

		try {
			// A one-element array acts as an out-parameter, since Java cannot pass a long by
			// reference.
			long[] handleArr = new long[1];
			int res = nInit(handleArr);
			// On failure the constructor still returns normally with handle left at 0, so every
			// later operation reports ERR_DISPOSED.
			if (res != 0) {
				ERROR("[TMImpl]["+Long.toHexString(handle)+"][constructor] Failed to init native, err: " + res);
				return;
			} else {
				handle = handleArr[0];
				// A success code with a zero handle is treated as failure, because zero is the
				// disposed marker.
				if(handle == 0) {
					ERROR("[TMImpl]["+Long.toHexString(handle)+"][constructor] Failed to init native, handle is 0");
					return ;
				}
			}
		} catch (Throwable t) {
			// Also catches errors such as UnsatisfiedLinkError from an unloaded native method, so
			// construction does not throw here. handle stays 0 because the assignment never ran.
			ERROR("[TMImpl]["+Long.toHexString(handle)+"][constructor] Failed to init native", t);
		}

		if (DEBUG) DEBUG("[TMImpl]["+Long.toHexString(handle)+"][constructor]");
	}

	/**
	 * Looks up targets by type string, and the native call fills oTargetInfos. Returns 0 on
	 * success, the native error code unchanged, ERR_DISPOSED or ERR_EXCEPTION.
	 */
	public int findTarget(String iTargetType, TargetIterator[] oTargetInfos) {
		if (DEBUG) DEBUG("[TMImpl]["+Long.toHexString(handle)+
				"][findTarget]\n  iTargetType: " + iTargetType);

		int res = 0;
		try {
			if (handle == 0) {
				ERROR("[TMImpl]["+Long.toHexString(handle)+"][findTarget] Invalid handle");
				return ERR_DISPOSED;
			}
			
			res = nFindTarget(handle, iTargetType, oTargetInfos);
			if (res != 0) {
				// With DEBUG_DATA the message includes the cached remote core address, which is
				// null if none was set successfully.
				ERROR("[TMImpl]["+Long.toHexString(handle)+"][findTarget] Operation failed err: " + res +
						(DEBUG_DATA ? ", iDestTarget:" + iTargetType + ", iAddr:" + this.remoteCoreAddr : ""),
						STACKTRACE ? new Throwable("trace") : null);
			} else {
				if (DEBUG) DEBUG("[TMImpl]["+Long.toHexString(handle)+"][findTarget] Operation OK.");
			}
		} catch (Throwable t) {
			ERROR("[TMImpl]["+Long.toHexString(handle)+"][findTarget] Operation exception.", t);
			return ERR_EXCEPTION;
		}

		return res;
	}
	
	/**
	 * The ping target is instance 0 of type "com.zalnoren.mbsa". The argument must not be null.
	 */
	public boolean isPingTargetID(final TargetID iTargetID) {
		// The instance number is tested first. Calling equals on the constant keeps a null target
		// type from throwing.
		return iTargetID.getInstanceNumber() == 0 && Comms.MBSA_TARGET_TYPE.equals(iTargetID.getTargetType());
	}

	/**
	 * Looks up a single target by ID, with the native call filling oTargetInfo. After a successful
	 * lookup the mBSA host override may be applied.
	 */
	public int findTarget(TargetID iTargetID, TargetInfo oTargetInfo) {
		if (DEBUG) {
			if (isPingTargetID(iTargetID))
				DEBUG("[TMImpl]["+Long.toHexString(handle)+"][findTarget] ping mBSA: " + iTargetID);
			else
				DEBUG("[TMImpl]["+Long.toHexString(handle)+"][findTarget]\n  iTargetID: " + iTargetID + "\n  oTargetInfo: " + oTargetInfo);
		}

		int res = 0;
		try {
			if (handle == 0) {
				ERROR("[TMImpl]["+Long.toHexString(handle)+"][findTarget] Invalid handle");
				return ERR_DISPOSED;
			}

			res = nFindTarget(handle, iTargetID, oTargetInfo);
			if (res != 0) {
				// One trace object is built for whichever branch logs it.
				Throwable msgTrace = STACKTRACE ? new Throwable("trace") : null;
				// The native call reports -504 when probing the ping target (instance 0 of
				// "com.zalnoren.mbsa"), and that is logged as a successful ping rather than an
				// error. The caller still receives -504 unchanged, so it must make the same check
				// itself.
				if (res == ERR_NOT_FOUND && isPingTargetID(iTargetID)) {
					if (DEBUG) DEBUG("[TMImpl]["+Long.toHexString(handle)+"][findTarget] mBSA Ping: OK", msgTrace);
				} else {
					String msg =	"[TMImpl]["+Long.toHexString(handle)+"][findTarget] Operation failed err: " + res +
							(DEBUG_DATA ? ", iDestTarget:" + iTargetID + ", iAddr:" + this.remoteCoreAddr : "");
					ERROR(msg, msgTrace);
				}
			} else {
				// On success oTargetInfo is expected to hold an address, since it is dereferenced
				// without a null check.
				if (DEBUG) DEBUG("[TMImpl]["+Long.toHexString(handle)+"][findTarget] Operation OK. fData["+oTargetInfo.getAddress().getData()+"]");
				TargetID tid = oTargetInfo.getTargetID();
				// Only instance 1 of "com.zalnoren.mbsa" counts as the discovered mBSA. Its address
				// is the only one the override may rewrite.
				if(Comms.MBSA_TARGET_TYPE.equals(tid.getTargetType()) && Comms.MBSA_INSTANCE_NUMBER == tid.getInstanceNumber()) {//got mBSA target
					// The same Address object is modified in place and then stored back on
					// oTargetInfo.
					Address mbsaAddress = oTargetInfo.getAddress();
					DEBUG("[TMImpl]["+Long.toHexString(handle)+"][findTarget] Got MBSA : " + tid + ", addr: " + mbsaAddress.getData());

					// Example: with the property set to hostB and a discovered address of
					// hostA:4000, the address becomes hostB:4000.
					if(OVERRIDE_MBSA_TARGET != null) {
						String host = mbsaAddress.getDataHost();
						String port = mbsaAddress.getDataPort();
						// Skipped when the host or port cannot be read (null), or when the host
						// already matches the override.
						if(host != null && port != null && !OVERRIDE_MBSA_TARGET.equals(host)) {
							DEBUG("[TMImpl]["+Long.toHexString(handle)+"][findTarget] Override mbsaAddress [" + mbsaAddress.getData() + "] with ["+OVERRIDE_MBSA_TARGET+":"+port+"]");
							mbsaAddress.setData(OVERRIDE_MBSA_TARGET+":"+port);
							oTargetInfo.setAddress(mbsaAddress);
						}
					}
				}
			}
		} catch (Throwable t) {
			ERROR("[TMImpl]["+Long.toHexString(handle)+"][findTarget] Operation exception.", t);
			return ERR_EXCEPTION;
		}

		return res;
	}

	public int listTargets(TargetIterator[] oTargetInfos) {
		if (DEBUG) DEBUG("[TMImpl]["+Long.toHexString(handle)+"][listTargets]");

		int res = 0;
		try {
			if (handle == 0) {
				ERROR("[TMImpl]["+Long.toHexString(handle)+"][listTargets] Invalid handle");
				return ERR_DISPOSED;
			}

			// Fills oTargetInfos with every known target. Failures are logged and their code is
			// returned as is.
			res = nListTargets(handle, oTargetInfos);
			if (res != 0) {
				ERROR("[TMImpl]["+Long.toHexString(handle)+"][listTargets] Operation failed err: " + res,
						STACKTRACE ? new Throwable("trace") : null);
			} else {
				if (DEBUG) DEBUG("[TMImpl]["+Long.toHexString(handle)+"][listTargets] Operation OK.");
			}
		} catch (Throwable t) {
			ERROR("[TMImpl]["+Long.toHexString(handle)+"][listTargets] Operation exception.", t);
			return ERR_EXCEPTION;
		}

		return res;
	}

	/**
	 * The native call registers the type at iAddress and writes the resulting target into
	 * oTargetInfo.
	 */
	public int registerTarget(String iTargetType, Address iAddress, TargetInfo oTargetInfo) {
		if (DEBUG) DEBUG("[TMImpl]["+Long.toHexString(handle)+
				"][registerTarget]\n  iTargetType: " + iTargetType +
				"\n  iAddress" + iAddress);

		int res = 0;
		try {
			if (handle == 0) {
				ERROR("[TMImpl]["+Long.toHexString(handle)+"][registerTarget] Invalid handle");
				return ERR_DISPOSED;
			}

			res = nRegisterTarget(handle, iTargetType, iAddress, oTargetInfo);
			if (res != 0) {
				ERROR("[TMImpl]["+Long.toHexString(handle)+"][registerTarget] Operation failed err: " + res,
						STACKTRACE ? new Throwable("trace") : null);
			} else {
				if (DEBUG) DEBUG("[TMImpl]["+Long.toHexString(handle)+"][registerTarget] Operation OK.");
			}
		} catch (Throwable t) {
			ERROR("[TMImpl]["+Long.toHexString(handle)+"][registerTarget] Operation exception.", t);
			return ERR_EXCEPTION;
		}

		return res;
	}

	/**
	 * Same pattern as the other operations: handle check, native call, log, then return the
	 * status.
	 */
	public int unregisterTarget(TargetInfo iTargetInfo) {
		if (DEBUG) DEBUG("[TMImpl]["+Long.toHexString(handle)+
				"][unregisterTarget] iTargetInfo: " + iTargetInfo);

		int res = 0;
		try {
			if (handle == 0) {
				ERROR("[TMImpl]["+Long.toHexString(handle)+"][unregisterTarget] Invalid handle");
				return ERR_DISPOSED;
			}

			res = nUnregisterTarget(handle, iTargetInfo);
			if (res != 0) {
				ERROR("[TMImpl]["+Long.toHexString(handle)+"][unregisterTarget] Operation failed err: " + res,
						STACKTRACE ? new Throwable("trace") : null);
			} else {
				if (DEBUG) DEBUG("[TMImpl]["+Long.toHexString(handle)+"][unregisterTarget] Operation OK.");
			}
		} catch (Throwable t) {
			ERROR("[TMImpl]["+Long.toHexString(handle)+"][unregisterTarget] Operation exception.", t);
			return ERR_EXCEPTION;
		}

		return res;
	}

	public int setRemoteCoreAddress(Address iAddress) {
		if (DEBUG) DEBUG("[TMImpl]["+Long.toHexString(handle)+
				"][setRemoteCoreAddress] iAddress: " + iAddress);

		int res = 0;
		try {
			if (handle == 0) {
				ERROR("[TMImpl]["+Long.toHexString(handle)+"][setRemoteCoreAddress] Invalid handle.");
				return ERR_DISPOSED;
			}

			// The native side stores the address. The Java field below only mirrors it for
			// logging.
			res = nSetRemoteCoreAddress(handle, iAddress);
			if (res != 0) {
				ERROR("[TMImpl]["+Long.toHexString(handle)+"][setRemoteCoreAddress] Operation failed err: " + res,
						STACKTRACE ? new Throwable("trace") : null);
			} else {
				if (DEBUG) DEBUG("[TMImpl]["+Long.toHexString(handle)+"][setRemoteCoreAddress] Operation OK : " + iAddress);
				// Cached only on success, so logs show the last address the native side accepted.
				this.remoteCoreAddr = iAddress;
			}
		} catch (Throwable t) {
			ERROR("[TMImpl]["+Long.toHexString(handle)+"][setRemoteCoreAddress] Operation exception.", t);
			return ERR_EXCEPTION;
		}

		return res;
	}

	public int getRemoteCoreAddress(Address oAddress) {
		if (DEBUG) DEBUG("[TMImpl]["+Long.toHexString(handle)+
				"][getRemoteCoreAddress] oAddress: " + oAddress);

		int res = 0;
		try {
			if (handle == 0) {
				ERROR("[TMImpl]["+Long.toHexString(handle)+"][getRemoteCoreAddress] Invalid handle.");
				return ERR_DISPOSED;
			}

			// The native call writes the address into the caller's oAddress.
			res = nGetRemoteCoreAddress(handle, oAddress);
			if (res != 0) {
				ERROR("[TMImpl]["+Long.toHexString(handle)+"][getRemoteCoreAddress] Operation failed err: " + res,
						STACKTRACE ? new Throwable("trace") : null);
			} else {
				if (DEBUG) DEBUG("[TMImpl]["+Long.toHexString(handle)+"][getRemoteCoreAddress] Operation OK.");

			}
		} catch (Throwable t) {
			ERROR("[TMImpl]["+Long.toHexString(handle)+"][getRemoteCoreAddress] Operation exception.", t);
			return ERR_EXCEPTION;
		}
		return res;
	}

	/**
	 * Returns 0 after dispose or after a failed initialisation.
	 */
	public long getNativeHandle() {
		return handle;
	}

	public void dispose() {
		// The handle is copied and zeroed before deinit, so a second dispose, or finalize after an
		// explicit dispose, returns at the check below.
		long lHandle = handle;
		handle = 0;
		if (lHandle == 0) {
			return;
		}

		// Uses lHandle because the field has already been cleared.
		if (DEBUG) DEBUG("[TMImpl]["+Long.toHexString(lHandle)+"][dispose]", STACKTRACE ? new Throwable("trace") : null);

		try {
			// A nonzero result is only logged. The handle stays 0 either way, so deinit is not
			// attempted again.
			int res = nDeinit(lHandle);
			if (res != 0) {
				ERROR("[TMImpl]["+Long.toHexString(lHandle)+"][dispose] nDeinit err: " + res);
			}
		} catch (Throwable t) {
			ERROR("[TMImpl]["+Long.toHexString(lHandle)+"][dispose] Failed to deinit native", t);
		}

	}

	/**
	 * Serves as a fallback release when dispose was never called, and does nothing if it already
	 * ran.
	 */
	protected void finalize() throws Throwable {
		super.finalize();
		dispose();
	}

	protected native int nInit(long[] handleOut);			// handleOut[0] will contain the result (handle)
	protected native int nDeinit(long handle);

	/**
	 * Two overloads: a type string yields an iterator of matches, and a TargetID yields one
	 * TargetInfo.
	 */
	protected native int nFindTarget(long handle, String targetType,
			TargetIterator[] targetInfos);
	protected native int nFindTarget(long handle, TargetID targetID,
			TargetInfo targetInfo);
	protected native int nListTargets(long handle, TargetIterator[] targetInfos);
	protected native int nRegisterTarget(long handle, String targetType,
			Address address, TargetInfo targetInfo);
	protected native int nUnregisterTarget(long handle, TargetInfo targetInfo);

	protected native int nSetRemoteCoreAddress(long handle, Address address);
	protected native int nGetRemoteCoreAddress(long handle, Address address);
}
