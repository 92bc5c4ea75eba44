package com.zalnoren.mbsa.runtimecontroller;

import com.zalnoren.mbsa.targetmanager.TargetID;

/**
 * Interface used to communicate with RuntimeController component. This is used by RuntimeController clients
 * in order to listen for particular events and StartRuntime/StopRuntime actions state notifications.
 */
public interface RuntimeCallback
{
  // runtime started
  public static final int ACTION_RTC_RT_STARTED = 0;
  // runtime stopped
  public static final int ACTION_RTC_RT_STOPPED = 1;

  /**
   * Called by the RuntimeController component to
   * notify for particular events or start/stop runtime actions state.
   *
   * @param iAction The notification action.
   * @param iResult the result of the current action.
   * @param iTargetID related iTargetID, or null depending on the current action and result.
   */
  public void notify(int iAction, int iResult, TargetID iTargetID);
}
