/*
 * Tests registering, finding, iterating and unregistering targets, and setting the remote core
 * address, through a TargetManager from one shared CoreImpl. It also tests the Comms lookup of a
 * target by its transport data. Here -504 means not found, -502 means an empty type, and drain
 * reads iterators until they return -510. The steps of the main test build on each other; for
 * example, instance 1 is expected to be given out again once it has been unregistered.
 */
package com.zalnoren.mbsa.impl.targetmanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.zalnoren.mbsa.comms.Comms;
import com.zalnoren.mbsa.impl.core.CoreImpl;
import com.zalnoren.mbsa.targetmanager.TargetID;
import com.zalnoren.mbsa.targetmanager.TargetInfo;
import com.zalnoren.mbsa.targetmanager.TargetIterator;
import com.zalnoren.mbsa.targetmanager.TargetManager;
import com.zalnoren.mbsa.transport.Address;
import com.zalnoren.mbsa.transport.TCPTransport;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Vector;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

public class TargetManagerImplTest {

  static CoreImpl core;
  static TargetManager tm;

  @BeforeClass
  public static void startCore() throws Exception {
    core = new CoreImpl();
    tm = (TargetManager) core.getInstance(TargetManager.ID_ITARGETMANAGER_COMMS);
  }

  @AfterClass
  public static void stopCore() {
    tm.dispose();
    core.dispose();
  }

  /**
   * Each ID is cloned because every call to next refills the same TargetInfo. Any return code
   * other than 0 ends the loop, and it must be -510.
   */
  static Vector drain(TargetIterator iIterator) {
    Vector ids = new Vector();
    TargetInfo info = new TargetInfo();
    int res;
    while ((res = iIterator.next(info)) == 0) {
      ids.addElement(info.getTargetID().clone());
    }
    assertEquals(-510, res);
    return ids;
  }

  @Test
  public void registersFindsListsAndUnregistersTargets() throws Exception {
    TargetInfo a = new TargetInfo();
    TargetInfo b = new TargetInfo();
    assertEquals(0, tm.registerTarget("test.device", new Address(TCPTransport.ID_ITCPTRANSPORT, "dev-a:1"), a));
    assertEquals(0, tm.registerTarget("test.device", new Address(TCPTransport.ID_ITCPTRANSPORT, "dev-b:2"), b));
    assertEquals(new TargetID("test.device", 1), a.getTargetID());
    assertEquals(new TargetID("test.device", 2), b.getTargetID());

    TargetInfo found = new TargetInfo();
    assertEquals(0, tm.findTarget(new TargetID("test.device", 2), found));
    assertEquals(b, found);
    // Checks that found and b also agree as hash keys, not only under equals. A set built from b,
    // its ID and its address must contain the found objects, so hashCode has to match equals for
    // all three.
    HashSet keys = new HashSet(Arrays.asList(new Object[] {b, b.getTargetID(), b.getAddress()}));
    assertTrue(keys.containsAll(Arrays.asList(new Object[] {found, found.getTargetID(), found.getAddress()})));

    TargetIterator[] it = new TargetIterator[1];
    assertEquals(0, tm.findTarget("test.device", it));
    Vector ofType = drain(it[0]);
    assertEquals(2, ofType.size());
    assertEquals(0, tm.listTargets(it));
    Vector all = drain(it[0]);
    // listTargets returns targets of every type, so its result is only checked to include the two
    // test.device targets.
    assertEquals(true, all.containsAll(ofType));

    Comms comms = (Comms) core.getInstance(Comms.ID_ICOMMS);
    TargetID byTransport = new TargetID();
    // The transport ID is the address data registered for b, so the lookup must map it back to b's
    // ID.
    assertEquals(0, comms.getTargetID("dev-b:2", byTransport));
    assertEquals(b.getTargetID(), byTransport);
    comms.dispose();

    assertEquals(0, tm.unregisterTarget(a));
    assertEquals(-504, tm.findTarget(a.getTargetID(), found));
    // Target a was instance 1. Once it is unregistered, a new registration of the same type takes
    // instance 1 again, while b keeps instance 2.
    assertEquals(0, tm.registerTarget("test.device", new Address(), a));
    assertEquals(1, a.getTargetID().getInstanceNumber());

    // the remote core becomes the mBSA target, its host rewritten by mbsa.lib.tm.mbsa.override
    Address remote = new Address(TCPTransport.ID_ITCPTRANSPORT, "remote-core:1449");
    assertEquals(0, tm.setRemoteCoreAddress(remote));
    Address kept = new Address();
    assertEquals(0, tm.getRemoteCoreAddress(kept));
    // getRemoteCoreAddress returns the address exactly as it was set, with the host not rewritten.
    assertEquals(remote, kept);
    assertEquals(0, tm.findTarget(new TargetID(Comms.MBSA_TARGET_TYPE, Comms.MBSA_INSTANCE_NUMBER), found));
    assertEquals("localhost:1449", found.getAddress().getData());
  }

  @Test
  public void unknownTargets() throws Exception {
    TargetInfo info = new TargetInfo();
    assertEquals(-504, tm.findTarget(new TargetID("test.none", 1), info));
    assertEquals(-504, tm.findTarget(new TargetID(Comms.MBSA_TARGET_TYPE, 0), info));
    assertEquals(-504, tm.findTarget("test.none", new TargetIterator[1]));
    assertEquals(-504, tm.unregisterTarget(new TargetInfo(new TargetID("test.none", 1), new Address())));
    // An empty target type is refused with -502, the same code startRuntime gives.
    assertEquals(-502, tm.registerTarget("", new Address(), info));
    Comms comms = (Comms) core.getInstance(Comms.ID_ICOMMS);
    assertEquals(-504, comms.getTargetID("nowhere:0", new TargetID()));
    comms.dispose();
  }
}
