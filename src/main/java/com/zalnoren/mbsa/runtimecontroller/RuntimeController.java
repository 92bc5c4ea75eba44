/*
 * Declares the operations for starting and stopping a runtime and for switching its autostart,
 * along with the numeric codes these calls use. The codes fall into four groups: positive RES_
 * results in the 100s, negative ERR_ codes from -4001 to -4014, public actions 4001 to 4003, and
 * internal notification actions 4101 to 4103 and 4201. The interface extends Base. startRuntime
 * and stopRuntime each take a RuntimeCallback, whose notify method receives an action, a result
 * and a TargetID.
 */
package com.zalnoren.mbsa.runtimecontroller;

import com.zalnoren.mbsa.core.Base;
import com.zalnoren.mbsa.targetmanager.TargetID;

/**
 * This module is responsible to start and stop the Mbs Runtime.
 *
 */
public interface RuntimeController extends Base
{
  // for communications
  public static final String ID_IRUNTIMECONTROLLER_COMMS  = "com.zalnoren.mbsa.rtc.comms";

  // Module interface provided by IRuntimeController
  public static final String ID_MODULE_IRUNTIMECONTROLLER = "com.zalnoren.mbsa.rtc";

  // Callback Actions
  // Runtime started
  public static final int RES_RTC_STARTED                     = 100;
  // Runtime already started
  public static final int RES_RTC_ALREADY_STARTED             = 101;
  // Runtime stopped
  public static final int RES_RTC_STOPPED                     = 102;

  /**
   * Errors are negative, so a code can be told apart from the positive RES_ results and action
   * numbers by its sign alone. ERR_ACTION_UNRECOGNIZED has no RTC_ infix but sits in the same
   * range.
   */
  public static final int ERR_RTC_ACTION_TIMEOUTED     = -4001;
  public static final int ERR_RTC_RUNTIME_TERMINATED   = -4002;
  public static final int ERR_RTC_FOREIGN_RUNTIME      = -4003;
  public static final int ERR_RTC_NO_RUNTIME_INFO      = -4004;
  public static final int ERR_RTC_RUNTIME_NOT_STARTED  = -4005;
  public static final int ERR_RTC_RUNTIME_KILLED       = -4006;
  public static final int ERR_RTC_NOT_INITIALIZED      = -4007;
  public static final int ERR_RTC_ALREADY_STARTING     = -4008;
  public static final int ERR_RTC_ALREADY_STOPPING     = -4009;
  public static final int ERR_RTC_NOT_STARTING         = -4010;
  public static final int ERR_ACTION_UNRECOGNIZED      = -4011;
  public final static int ERR_RTC_DIFFERENT_TYPE       = -4012;
  public final static int ERR_RTC_FAILED_DATA_LOCK     = -4013;
  public final static int ERR_RTC_FAILED_DATA_UNLOCK   = -4014;

  // Actions
  // start, stop, autostart [4000-4099]
  public static final int ACTION_RTC_START            = 4001;
  public static final int ACTION_RTC_STOP             = 4002;
  public static final int ACTION_RTC_SET_AUTOSTART    = 4003;

  //****** INTERNAL ***********
  // notifications from RuntimeController Agent
  public static final int ACTION_RTC_NOTIFY_STARTING  = 4101;
  public static final int ACTION_RTC_NOTIFY_STARTED   = 4102;
  public static final int ACTION_RTC_NOTIFY_STOPPING  = 4103;
  // end notifications from RuntimeController Agent

  // notifications from TargetManager
  public static final int ACTION_RTC_REQUEST_STOP      = 4201;

  /**
   * Interface definition:
   */

  public int startRuntime(String iTargetType, RuntimeCallback iCallback);
  /**
   * startRuntime chooses only a target type, but stopping and setting autostart address one
   * specific runtime through its TargetID.
   */
  public int stopRuntime(TargetID iTargetID, RuntimeCallback iCallback);
  public int setAutoStart(TargetID iTargetID, boolean iAutoStart);

}
