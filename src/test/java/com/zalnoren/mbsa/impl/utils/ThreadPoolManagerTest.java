/*
 * Checks that ThreadPoolManager adds an executor for each concurrent blocking job and later
 * retires idle executors down to two. Five jobs wait on one release latch, so five executors must
 * exist. After the release, the test polls tpm.threads for up to ten seconds until it shrinks to
 * two.
 */
package com.zalnoren.mbsa.impl.utils;

import static org.junit.Assert.assertEquals;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import org.junit.Test;

public class ThreadPoolManagerTest {

  @Test
  public void retiresIdleExecutorsAbovePMin() throws Exception {
    ThreadPoolManager tpm = ThreadPoolManager.getThreadPoolManager();
    final CountDownLatch release = new CountDownLatch(1);
    // one blocking job at a time, each started before the next, so each needs a new executor
    for (int i = 0; i < 5; i++) {
      final CountDownLatch started = new CountDownLatch(1);
      tpm.execute(new Runnable() {
        public void run() {
          started.countDown();
          try {
            release.await();
          } catch (InterruptedException e) {
            // ends the job
          }
        }
      }, "[test]");
      // Waiting until the job has started keeps its executor busy before the next execute, so the
      // next job can't reuse it. If this wait times out, the test carries on and the size check
      // catches the problem.
      started.await(5, TimeUnit.SECONDS);
    }
    assertEquals(5, tpm.threads.size());
    release.countDown();
    long end = System.currentTimeMillis() + 10000;
    while (tpm.threads.size() > 2 && System.currentTimeMillis() < end) {
      Thread.sleep(100);
    }
    // tpm.threads is read directly, which works only because the test is in the same package as
    // ThreadPoolManager.
    assertEquals(2, tpm.threads.size());
  }
}
