/*
 * Tests the MbsManager client against the agent with runtimes that run sleep: entries are added
 * per type and version, listed, read back, made default, started, checked and removed. The error
 * test covers calls made before any runtime exists, a second start while one runs, and a runtime
 * whose process ends on its own, after which it counts as not started.
 */
package com.zalnoren.mbsa.impl.mbsmanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.zalnoren.mbsa.impl.AgentTestBase;
import com.zalnoren.mbsa.impl.core.MbsaVersion;
import com.zalnoren.mbsa.mbsmanager.MbsManager;
import com.zalnoren.mbsa.runtimecontroller.RuntimeEntry;
import com.zalnoren.mbsa.targetmanager.TargetID;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Vector;
import org.junit.Test;

public class MbsManagerImplTest extends AgentTestBase {

  /**
   * Every entry has type test.rt and runs sleep with the given arguments, so the arguments set how
   * long the runtime lives, e.g. 0.2 seconds or 30.
   */
  static RuntimeEntry entry(String iVersion, String iArguments) {
    RuntimeEntry e = new RuntimeEntry();
    e.setTargetType("test.rt");
    e.setVersion(iVersion);
    e.setExecutable("sleep");
    e.setArguments(iArguments);
    return e;
  }

  @Test
  public void addsStartsStopsAndRemovesRuntimes() throws Exception {
    MbsManager mm = (MbsManager) client(MbsManager.ID_IMBSMANAGER);
    Vector list = new Vector();
    String[] type = new String[1];
    String[] version = new String[1];
    TargetID id = new TargetID();

    assertEquals(0, mm.addRuntime(entry("1.0", " 30 ")));
    assertEquals(0, mm.addRuntime(entry("2.0", "30")));
    assertEquals(0, mm.listRuntimes(list));
    assertEquals(Arrays.asList("test.rt"), list);
    assertEquals(0, mm.getRuntimeModes("test.rt", list));
    assertEquals(Arrays.asList("1.0", "2.0"), list);
    RuntimeEntry info = new RuntimeEntry();
    assertEquals(0, mm.getRuntimeInfo("test.rt", "2.0", info));
    assertEquals("sleep", info.getExecutable());
    assertEquals("30", info.getArguments());
    RuntimeEntry copy = new RuntimeEntry();
    info.copyTo(copy);
    // A copy made with copyTo must equal the original and hash like it, which the HashSet lookup
    // checks.
    assertTrue(new HashSet(Arrays.asList(new RuntimeEntry[] {info})).contains(copy));

    assertEquals(0, mm.setDefaultRuntime("test.rt", "2.0"));
    assertEquals(0, mm.getDefaultRuntime(type, version));
    assertEquals("test.rt", type[0]);
    assertEquals("2.0", version[0]);

    assertEquals(0, mm.startRuntime("test.rt", "1.0", id));
    // The first runtime started of type test.rt is expected as instance 1.
    assertEquals(new TargetID("test.rt", 1), id);
    // Writes the running version into its out-array.
    assertEquals(0, mm.isRunningRuntime(id, version));
    assertEquals("1.0", version[0]);
    assertEquals(0, mm.stopRuntime());
    // After stopRuntime, the same ID reports not started.
    assertEquals(MbsManager.ERR_MBSMANAGER_RUNTIME_NOT_STARTED, mm.isRunningRuntime(id, version));

    assertEquals(0, mm.removeRuntime("test.rt", "1.0"));
    assertEquals(0, mm.getRuntimeModes("test.rt", list));
    assertEquals(Arrays.asList("2.0"), list);
    assertEquals(0, mm.removeAllRuntimes());
    assertEquals(0, mm.listRuntimes(list));
    assertTrue(list.isEmpty());

    assertEquals(0, mm.getCoreVersion(version));
    assertEquals(MbsaVersion.VERSION, version[0]);
    mm.dispose();
  }

  @Test
  public void errorPaths() throws Exception {
    MbsManager mm = (MbsManager) client(MbsManager.ID_IMBSMANAGER);
    TargetID id = new TargetID();
    String[] version = new String[1];
    assertEquals(MbsManager.ERR_MBSMANAGER_NO_DEFAULT_RUNTIME, mm.getDefaultRuntime(new String[1], version));
    // startRuntime without a type and version uses the default, so with none set it fails.
    assertEquals(MbsManager.ERR_MBSMANAGER_NO_DEFAULT_RUNTIME, mm.startRuntime(id));
    assertEquals(MbsManager.ERR_MBSMANAGER_RUNTIME_NOT_STARTED, mm.stopRuntime());

    // An unknown type and version give -504 for start, remove, info, modes and default alike.
    assertEquals(-504, mm.startRuntime("test.rt", "1.0", id));
    assertEquals(-504, mm.removeRuntime("test.rt", "1.0"));
    assertEquals(-504, mm.getRuntimeInfo("test.rt", "1.0", new RuntimeEntry()));
    assertEquals(-504, mm.getRuntimeModes("test.rt", new Vector()));
    assertEquals(-504, mm.setDefaultRuntime("test.rt", "1.0"));

    // a runtime that ends by itself is no longer running
    assertEquals(0, mm.addRuntime(entry("short", "0.2")));
    assertEquals(0, mm.addRuntime(entry("long", "30")));
    assertEquals(0, mm.setDefaultRuntime("test.rt", "short"));
    // Starts the default, the short entry, which runs sleep 0.2.
    assertEquals(0, mm.startRuntime(id));
    // A second start while the short runtime still runs is refused.
    assertEquals(MbsManager.ERR_MBSMANAGER_RUNTIME_ALREADY_STARTED, mm.startRuntime("test.rt", "long", id));
    // Waiting 1 second lets the 0.2-second process end, so both the check and the stop then report
    // the runtime as not started.
    Thread.sleep(1000);
    assertEquals(MbsManager.ERR_MBSMANAGER_RUNTIME_NOT_STARTED, mm.isRunningRuntime(id, version));
    assertEquals(MbsManager.ERR_MBSMANAGER_RUNTIME_NOT_STARTED, mm.stopRuntime());
    mm.dispose();
  }
}
