/*
 * Wraps a native target iterator held as a long handle. Each next call asks nNext to fill the
 * caller's TargetInfo, and a non-zero result releases the native side through dispose. After that,
 * or after an explicit dispose, next returns ERR_DISPOSED and getNativeHandle reports 0.
 */
package com.zalnoren.mbsa.impl.targetmanager;

import com.zalnoren.mbsa.impl.utils.Logger;
import com.zalnoren.mbsa.impl.utils.NativeHandleAccess;
import com.zalnoren.mbsa.targetmanager.TargetInfo;
import com.zalnoren.mbsa.targetmanager.TargetIterator;
import com.zalnoren.mbsa.utils.Errors;

public class TargetIteratorImpl implements TargetIterator, Errors, NativeHandleAccess {
	// /////////////////////////////////////////////////
	// Members
	// /////////////////////////////////////////////////
	private long handle;

	// /////////////////////////////////////////////////
	// imp TargetIterator
	// /////////////////////////////////////////////////

	public int next(TargetInfo targetInfo) {		
		if (Logger.DEBUG)
			Logger.DEBUG("[TargetIteratorImpl][" + Long.toHexString(handle) + "][next]");

		int res = 0;
		try {
			if (handle == 0L) {
				Logger.ERROR("[TargetIteratorImpl][" + Long.toHexString(handle)
						+ "][next] Invalid handle");
				return ERR_DISPOSED;
			}

			// A result of 0 keeps the iterator open for further calls; callers loop until a
			// non-zero code comes back.
			res = nNext(handle, targetInfo);
			// end of iteration or error: release the native iterator
			if (res != 0)
			    dispose();
			
			// When next has just disposed, handle is already 0, so this line logs 0 rather than
			// the released handle.
			if (Logger.DEBUG)
				Logger.DEBUG("[TargetIteratorImpl][" + Long.toHexString(handle)
						+ "][next] nNext res: " + res);
		} catch (Throwable t) {
			Logger.ERROR("[TargetIteratorImpl][" + Long.toHexString(handle)
					+ "][next] Failed to nNext native", t);
			// A thrown Throwable does not dispose the iterator, so the handle stays live.
			res = ERR_EXCEPTION;
		}

		return res;
	}
	
	public void dispose() {		
		long lHandle = handle;
		// Zeroing the field before nDeinit makes a repeated dispose (from next, from the caller or
		// from finalize) return early instead of releasing twice.
		handle = 0L;
		if (lHandle == 0L)
			return;

		if(Logger.DEBUG)
			Logger.DEBUG("[TargetIteratorImpl][" + Long.toHexString(lHandle) + "][dispose]");
		
		try {
			int res = nDeinit(lHandle);
			if (res != 0) {
				Logger.ERROR("[TargetIteratorImpl][" + Long.toHexString(lHandle)
						+ "][dispose] nDeinit err: " + res);
			}
		} catch (Throwable t) {
			Logger.ERROR("[TargetIteratorImpl][" + Long.toHexString(lHandle)
					+ "][dispose] Failed to deinit native", t);
		}
	}

	// /////////////////////////////////////////////////
	// imp Object
	// /////////////////////////////////////////////////
	protected void finalize() throws Throwable {
		super.finalize();
		this.dispose();
	}
	
	// /////////////////////////////////////////////////
	// native methods
	// /////////////////////////////////////////////////
	protected native int nDeinit(long handle);

	protected native int nNext(long handle, TargetInfo targetInfo);

	// /////////////////////////////////////////////////
	// native handle access
	// /////////////////////////////////////////////////
	public long getNativeHandle() {
		// Returns 0 once the iterator is disposed, including after next has reached a non-zero
		// result.
		return handle;
	}
}
