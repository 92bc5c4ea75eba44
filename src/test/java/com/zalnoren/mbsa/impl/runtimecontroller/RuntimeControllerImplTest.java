/*
 * Tests the runtime controller that a CoreImpl hands out, using one core and controller made once
 * for the class and disposed after all tests. Starting and stopping report their outcome
 * asynchronously: CALLBACK puts the action, status and target ID of each call into NOTIFIED, and
 * next() takes them in order, waiting up to five seconds for each. The error-path test checks only
 * the return codes that come back at once.
 */
package com.zalnoren.mbsa.impl.runtimecontroller;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.zalnoren.mbsa.impl.core.CoreImpl;
import com.zalnoren.mbsa.runtimecontroller.RuntimeCallback;
import com.zalnoren.mbsa.runtimecontroller.RuntimeController;
import com.zalnoren.mbsa.targetmanager.TargetID;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

public class RuntimeControllerImplTest {

  static CoreImpl core;
  static RuntimeController rtc;
  /**
   * Shared by all tests. If a callback never arrives, next() gives null after its timeout, so the
   * test fails instead of hanging.
   */
  static final BlockingQueue NOTIFIED = new LinkedBlockingQueue();
  static final RuntimeCallback CALLBACK = new RuntimeCallback() {
    public void notify(int iAction, int iResult, TargetID iTargetID) {
      NOTIFIED.add(new Object[] {new Integer(iAction), new Integer(iResult), iTargetID});
    }
  };

  @BeforeClass
  public static void startCore() throws Exception {
    core = new CoreImpl();
    rtc = (RuntimeController) core.getInstance(RuntimeController.ID_IRUNTIMECONTROLLER_COMMS);
  }

  @AfterClass
  public static void stopCore() {
    rtc.dispose();
    core.dispose();
  }

  static Object[] next() throws InterruptedException {
    return (Object[]) NOTIFIED.poll(5, TimeUnit.SECONDS);
  }

  @Test
  public void startsAndStopsARuntime() throws Exception {
    assertEquals(0, rtc.startRuntime("test.runtime", CALLBACK));
    Object[] started = next();
    // The started target's ID is kept from the callback, because the second start must report this
    // same target and the stop uses it.
    TargetID id = (TargetID) started[2];
    assertArrayEquals(new Object[] {new Integer(RuntimeCallback.ACTION_RTC_RT_STARTED),
        new Integer(RuntimeController.RES_RTC_STARTED), new TargetID("test.runtime", 1)}, started);

    // Starting a type that is already running still returns 0 at once; the difference shows only
    // in the callback's status, RES_RTC_ALREADY_STARTED.
    assertEquals(0, rtc.startRuntime("test.runtime", CALLBACK));
    assertArrayEquals(new Object[] {new Integer(RuntimeCallback.ACTION_RTC_RT_STARTED),
        new Integer(RuntimeController.RES_RTC_ALREADY_STARTED), id}, next());
    // Called before stopRuntime, because errorPaths expects ERR_RTC_RUNTIME_NOT_STARTED for a
    // target that is not running.
    assertEquals(0, rtc.setAutoStart(id, true));

    assertEquals(0, rtc.stopRuntime(id, CALLBACK));
    assertArrayEquals(new Object[] {new Integer(RuntimeCallback.ACTION_RTC_RT_STOPPED),
        new Integer(RuntimeController.RES_RTC_STOPPED), id}, next());
  }

  @Test
  public void errorPaths() {
    assertEquals(RuntimeController.ERR_RTC_RUNTIME_NOT_STARTED, rtc.stopRuntime(new TargetID("test.notrunning", 1), CALLBACK));
    assertEquals(RuntimeController.ERR_RTC_RUNTIME_NOT_STARTED, rtc.setAutoStart(new TargetID("test.notrunning", 1), true));
    assertEquals(-502, rtc.startRuntime("", CALLBACK));
  }
}
