/*
 * Checks that a new CoreImpl starts a thread named [mBSA][CoreQueue], and that each ID in
 * INSTANCE_MAPPING yields a new instance of the mapped class, also when padded with spaces.
 * Unknown, blank and null IDs must yield null, and dispose must end the queue thread and may be
 * called twice.
 */
package com.zalnoren.mbsa.impl.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.zalnoren.mbsa.core.Base;

import java.util.StringTokenizer;
import org.junit.Test;

public class CoreImplTest {

  /**
   * Picks a CoreQueue thread missing from the snapshot iBefore, so a queue left by another core is
   * not mistaken for this one; returns null if there is none.
   */
  static Thread queueThread(Thread[] iBefore) {
    for (Thread t : Thread.getAllStackTraces().keySet()) {
      boolean known = false;
      for (int i = 0; i < iBefore.length; i++) {
        known |= iBefore[i] == t;
      }
      if (!known && t.getName().equals("[mBSA][CoreQueue]")) {
        return t;
      }
    }
    return null;
  }

  @Test
  public void createsMappedInstancesAndEndsItsQueueOnDispose() throws Exception {
    Thread[] before = Thread.getAllStackTraces().keySet().toArray(new Thread[0]);
    CoreImpl core = new CoreImpl();
    Thread queue = queueThread(before);
    // Gives the thread time to run, so isAlive shows that it did not end at once.
    Thread.sleep(300);
    assertTrue("the queue thread runs the stand-in's loop", queue != null && queue.isAlive());

    // INSTANCE_MAPPING holds comma-separated id=class-name pairs, e.g. a=b,c=d.
    StringTokenizer st = new StringTokenizer(CoreImpl.INSTANCE_MAPPING, ",");
    while (st.hasMoreTokens()) {
      String[] map = st.nextToken().split("=");
      Base first = core.getInstance(map[0]);
      Base second = core.getInstance(" " + map[0] + " ");
      assertEquals(map[1], first.getClass().getName());
      assertNotSame(first, second);
      first.dispose();
      second.dispose();
    }
    assertNull(core.getInstance("com.zalnoren.mbsa.unknown"));
    assertNull(core.getInstance("  "));
    assertNull(core.getInstance(null));

    core.dispose();
    queue.join(3000);
    assertFalse(queue.isAlive());
    core.dispose();
  }
}
