package com.zalnoren.mbsa.impl.comms.brew;

/**
 * Native entry points only; native handles are passed as long values and results come back as int
 * codes.
 */
public class BrewCommsNative {
	protected static native int nInit(long[] commsInstances, Class commsMessage, Class baseEventClass);
	protected static native int nEventQueue(long commsInstance);
	protected static native int nDeinit(long commsInstance);
	protected static native int nComplete(long osProtocolSpecific, int res, Object cObj);
	protected static native int nPostMessage(long osProtocolSpecific, int brewPriority, Object cObj, int messageID, int responseID);

}
