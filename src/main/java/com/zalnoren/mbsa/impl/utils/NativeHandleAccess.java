package com.zalnoren.mbsa.impl.utils;

/**
 * Object providing access to native handle used by non-Java native components
 */
public interface NativeHandleAccess {
	
	/**
	 * Gets native handle
	 * @return native handle
	 */
	long getNativeHandle();

}
