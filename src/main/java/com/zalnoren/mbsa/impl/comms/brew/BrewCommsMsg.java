/*
 * Holds one BREW comms message: destination and source module ids, an int parameter, a byte buffer
 * and an untyped OS-specific object.
 */
package com.zalnoren.mbsa.impl.comms.brew;

public class BrewCommsMsg {
	
	public Object osProtocolSpecific;
	public String dstModuleID;
	public String srcModuleID;
	public int param;
	public byte[] buff;

	
	/**
	 * A null buff prints as length 0, so the result ends like [dst][src][5][fData.len: 0].
	 */
	public String toString() {
		return new StringBuffer()
				.append(super.toString())
				.append("[")
				.append(dstModuleID)
				.append("][")
				.append(srcModuleID)
				.append("][")
				.append(param)
				.append("][fData.len: ")
				.append(buff!=null?buff.length:0)
				.append("]")
				.toString();
	}
}
