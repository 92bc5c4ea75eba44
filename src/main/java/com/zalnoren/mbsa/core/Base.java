package com.zalnoren.mbsa.core;

/**
 * <b>Base</b>
 * <br><br>
 * The base interface for all objects in the framework, must provide dispose method.
 */
public interface Base {
    
    /**
     * The <code>dispose</code> method is responsible for graceful deinitialization of the object.
     * Used to break cross-links between modules and free the used resources.<br><br>
     * Note: the object is responsible for revoking the database resources.
     */
    public void dispose();
}
