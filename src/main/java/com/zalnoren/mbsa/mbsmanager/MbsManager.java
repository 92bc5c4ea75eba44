package com.zalnoren.mbsa.mbsmanager;

import com.zalnoren.mbsa.comms.CommsClient;
import com.zalnoren.mbsa.runtimecontroller.RuntimeEntry;
import com.zalnoren.mbsa.targetmanager.TargetID;

import java.util.Vector;

/**
 * This is the main MbsA module that offers services to control native applications
 * and provide information about Runtime Controller state.
 */
public interface MbsManager extends CommsClient
{
  /**
   * This interface identifier.
   */
  public static final String ID_IMBSMANAGER = "com.zalnoren.mbsa.mbsmanager";

  /**
   * Module identifiers.
   */
  public static final String ID_COMMS_MBSMANAGER_GENERAL   = "com.zalnoren.mbsa.mbsmanager";
  /**
   * Each module identifier is a distinct dotted string. The general identifier reuses the
   * interface identifier's value.
   */
  public static final String ID_COMMS_MBSMANAGER_FAULT     = "com.zalnoren.mbsa.faultmanager";
  public static final String ID_COMMS_MBSMANAGER_EVENTS    = "com.zalnoren.mbs.mbsaevents";
  public static final String ID_COMMS_MBSMANAGER_LIFECYCLE = "com.zalnoren.mbsa.mbsmanager.lifecycle";

  /**
   * Timeouts.
   */
  public static final String TIMEOUT_LONG_TIME_OPERATION  = "mbsa.mbsmanager.timeout.long.time.operation";
  /**
   * The timeout constants are key strings, not durations.
   */
  public static final String TIMEOUT_SHORT_TIME_OPERATION = "mbsa.mbsmanager.timeout.short.time.operation";

  /**
   * Actions.
   * Communication actions. General actions. Actions for long time operations.
   * [1000-1999]
   */
  public static final int ACTION_LIFECYCLE_RUNTIME_START         = 1001;
  /**
   * Lifecycle actions occupy 1001 to 1004, and runtime management actions occupy 1101 to 1109, all
   * inside the 1000 to 1999 block.
   */
  public static final int ACTION_LIFECYCLE_RUNTIME_START_DEFAULT = 1002;
  public static final int ACTION_LIFECYCLE_RUNTIME_STOP          = 1003;
  public static final int ACTION_LIFECYCLE_IS_RUNNING_RUNTIME    = 1004;

  /**
   * Runtime management. [1101-1199]
   */
  public static final int ACTION_LIFECYCLE_ADD_RUNTIME            = 1101;
  public static final int ACTION_LIFECYCLE_REMOVE_RUNTIME         = 1102;
  public static final int ACTION_LIFECYCLE_REMOVE_ALL_RUNTIMES    = 1103;
  public static final int ACTION_LIFECYCLE_GET_RUNTIME_TARGETS    = 1104;
  public static final int ACTION_LIFECYCLE_GET_RUNTIME_MODES      = 1105;
  public static final int ACTION_LIFECYCLE_GET_RUNTIME_INFO       = 1106;
  public static final int ACTION_LIFECYCLE_SET_DEFAULT_RUNTIME    = 1107;
  public static final int ACTION_LIFECYCLE_GET_DEFAULT_RUNTIME    = 1108;
  public static final int ACTION_LIFECYCLE_GET_CORE_VERSION       = 1109;

  /**
   * Errors [-8000-(-8999)]
   */
  public static final int ERR_MBSMANAGER_RUNTIME_ALREADY_STARTED  = -8001;
  /**
   * The MbsManager errors take -8001 to -8006.
   */
  public static final int ERR_MBSMANAGER_RUNTIME_ALREADY_STARTING = -8002;
  public static final int ERR_MBSMANAGER_RUNTIME_NOT_STARTED      = -8003;
  public static final int ERR_MBSMANAGER_RUNTIME_ALREADY_STOPPING = -8004;
  public static final int ERR_MBSMANAGER_RUNTIME_START_FAILED     = -8005;
  public static final int ERR_MBSMANAGER_NO_DEFAULT_RUNTIME       = -8006;

  /**
   * Management interface for runtimes.
   *
   */

  // long time operations
  // start runtime using given targetType/version
  public int startRuntime(String iTargetType, String iVersion, TargetID oTargetID);
  // start the default runtime
  public int startRuntime(TargetID oTargetID);

  // stop current runtime
  public int stopRuntime();

  // is runtime currently started
  // return also the Id of the running target
  public int isRunningRuntime(TargetID oTargetID, String[] oMode);

  // addRuntime could change the autostart for default runtime. In this case it should call callback notify
  // with TargetRegistry.ACTION_SET_DEFAULT_TARGET action.
  public int addRuntime(RuntimeEntry iRuntimeEntry);

  /**
   * A runtime is identified by its target type and version pair.
   */
  public int removeRuntime(String iTargetType, String iVersion);

  public int removeAllRuntimes();

  /**
   * Fills the RuntimeEntry that the caller supplies, instead of returning a new one.
   */
  public int getRuntimeInfo(String iTargetType, String iVersion, RuntimeEntry oRuntimeEntry);

  /**
   * The caller passes in the Vector, and the method adds the results to it.
   */
  public int listRuntimes(Vector oRuntimes);

  public int getRuntimeModes(String iTargetType, Vector oModes); // Vector of Strings

  // if runtime exists, set it default, erase autostart for other possible default and call callback notify
  // with TargetRegistry.ACTION_SET_DEFAULT_TARGET action - to start asynchronously the default (when it is in release, as TargetRegistry start the updates)
  public int setDefaultRuntime(String iTargetType, String iVersion);

  /**
   * Each String[] works as an output holder; the result is placed in its first element.
   */
  public int getDefaultRuntime(String[] oTargetType, String[] oVersion);

  public int getCoreVersion(String[] oVersion);

}
