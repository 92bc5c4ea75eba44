package com.zalnoren.mbsa.core;

/**
 * <b>Core</b>
 * <br><br>
 * The basic interface to get the core of application.<br>
 * Also Core module gets some more control over the framework and manage its life cycle.
 */
public interface Core {
	
	/**
     * Get the core.
     * 
	 * @param iBundleName the name of the bundle.
	 * @return the instance of the bundle.
	 * @throws Exception for any error.
     * <code>ERR_NOT_EXISTING_MODULE</code>
     */
    public Base getInstance(String iBundleName) throws Exception;
}
