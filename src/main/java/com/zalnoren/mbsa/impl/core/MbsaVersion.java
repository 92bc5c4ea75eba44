package com.zalnoren.mbsa.impl.core;

/**
 * This class hold mBSA version.
 */
public final class MbsaVersion
{
	/**
	 * The version that CoreImpl's constructor logs.
	 */
	public static final String VERSION = "3.4.4000";
}
