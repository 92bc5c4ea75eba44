package com.zalnoren.mbsa.impl.core;

/**
 * This class hold mBSA version.
 */
public final class MbsaVersion
{
	/**
	 * Same value as the literal logged by CoreImpl's constructor; change both together.
	 */
	public static final String VERSION = "3.4.4000";
}
