/*
 * Declares the static JNI entry points of the BREW comms layer; nInit takes a long array while the
 * later calls take a single long handle, and each call returns an int code.
 */
package com.zalnoren.mbsa.impl.comms.brew;

public class BrewCommsNative {
	protected static native int nInit(long[] oHandle, Class iCommsClass, Class iMessageClass);
	protected static native int nEventQueue(long iHandle);
	protected static native int nDeinit(long iHandle);
	protected static native int nComplete(long iHandle, int iResponseID, Object iMessage);
	protected static native int nPostMessage(long iHandle, int iDestAppClsID, Object iMessage, int iTimeout, int iMessageID);

}
