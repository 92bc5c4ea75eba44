/*
 * Tests the Brew Comms and its target manager with one shared core and an echo module bound before
 * all tests. Messages go to the loopback target, whose type is the Comms target type, and to
 * targets with numeric types, which the tests expect to go through the device. Other tests check
 * target listing, error codes including BrewErrors.translate, and that the class cannot be built
 * without a fixed target type.
 */
package com.zalnoren.mbsa.impl.comms.brew;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import com.zalnoren.mbsa.comms.Comms;
import com.zalnoren.mbsa.comms.CommsListener;
import com.zalnoren.mbsa.comms.CommsMessage;
import com.zalnoren.mbsa.comms.PostListener;
import com.zalnoren.mbsa.impl.core.CoreImpl;
import com.zalnoren.mbsa.targetmanager.TargetID;
import com.zalnoren.mbsa.targetmanager.TargetInfo;
import com.zalnoren.mbsa.targetmanager.TargetIterator;
import com.zalnoren.mbsa.targetmanager.TargetManager;
import com.zalnoren.mbsa.transport.Address;

import java.net.URL;
import java.net.URLClassLoader;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

public class BrewCommsImplTest {

  /**
   * The instance ID the core maps to the Brew Comms.
   */
  static final String ID_BREW_COMMS = "com.zalnoren.mbsa.comms.brew";
  static final TargetInfo LOOPBACK = target(BrewCommsImpl.COMMS_TARGET_TYPE);
  /**
   * Never completes, so posts to a module bound with it can only time out.
   */
  static final CommsListener SILENT = new CommsListener() {
    public void process(TargetID iFrom, CommsMessage iMessage, int iResponseID) {
    }
  };
  static CoreImpl core;
  /**
   * Shared by all tests; the echo it is bound to answers with message int plus one, e.g. 10
   * becomes 11.
   */
  static Comms module;

  static TargetInfo target(String iType) {
    return new TargetInfo(new TargetID(iType, 1), new Address());
  }

  @BeforeClass
  public static void bindEcho() throws Exception {
    core = new CoreImpl();
    module = (Comms) core.getInstance(ID_BREW_COMMS);
    assertEquals(0, module.bind("test.brew.echo", new CommsListener() {
      public void process(TargetID iFrom, CommsMessage iMessage, int iResponseID) {
        module.complete(iResponseID, new CommsMessage("test.brew.rsp", iMessage.getMessageInt() + 1, iMessage.getDataBuffer(), null));
      }
    }));
  }

  @AfterClass
  public static void dispose() {
    module.dispose();
    core.dispose();
  }

  static class Recorder implements PostListener {
    final BlockingQueue calls = new LinkedBlockingQueue();

    public void response(int iError, TargetID iFrom, int iMessageID, CommsMessage iResponse) {
      calls.add(new Object[] {new Integer(iError), new Integer(iMessageID), iResponse});
    }

    Object[] next() throws InterruptedException {
      return (Object[]) calls.poll(5, TimeUnit.SECONDS);
    }
  }

  @Test
  public void messagesReachTheModuleInLoopbackAndThroughTheDevice() throws Exception {
    Comms client = (Comms) core.getInstance(ID_BREW_COMMS);
    // The loopback target plus two numeric target types, one with a 0x prefix; each must echo both
    // a send and a post, and the posts use message IDs 3, 4 and 5.
    TargetInfo[] targets = {LOOPBACK, target("0x0102ABCD"), target("16951245")};
    for (int i = 0; i < targets.length; i++) {
      CommsMessage rsp = new CommsMessage();
      assertEquals(0, client.sendMessage(targets[i], new CommsMessage("test.brew.echo", 10, new byte[] {5}, null), 5000, rsp));
      assertEquals("test.brew.rsp", rsp.getModuleID());
      assertEquals(11, rsp.getMessageInt());
      assertEquals(5, rsp.getDataBuffer()[0]);

      Recorder listener = new Recorder();
      assertEquals(0, client.postMessage(targets[i], new CommsMessage("test.brew.echo", 20, null, null), 5000, 3 + i, listener));
      Object[] call = listener.next();
      assertEquals(new Integer(0), call[0]);
      assertEquals(new Integer(3 + i), call[1]);
      assertEquals(21, ((CommsMessage) call[2]).getMessageInt());
    }
    client.dispose();
  }

  @Test
  public void targetsAreTheMbsaTargetAndAnyAskedFor() throws Exception {
    TargetManager tm = (TargetManager) core.getInstance("com.zalnoren.mbsa.targetmanager.comms.brew");
    TargetIterator[] it = new TargetIterator[1];
    TargetInfo info = new TargetInfo();
    // Finding by type yields one target of that type with instance 1, then -510 marks the
    // iterator's end.
    assertEquals(0, tm.findTarget("0x0102ABCD", it));
    assertEquals(0, it[0].next(info));
    assertEquals(new TargetID("0x0102ABCD", 1), info.getTargetID());
    assertEquals(-510, it[0].next(info));

    // Finding by ID fills info with the very ID asked for, here instance 2.
    assertEquals(0, tm.findTarget(new TargetID("0x0102ABCD", 2), info));
    assertEquals(new TargetID("0x0102ABCD", 2), info.getTargetID());

    // Listing yields only the mBSA target.
    assertEquals(0, tm.listTargets(it));
    assertEquals(0, it[0].next(info));
    assertEquals(new TargetID(Comms.MBSA_TARGET_TYPE, Comms.MBSA_INSTANCE_NUMBER), info.getTargetID());
    assertEquals(-510, it[0].next(info));
    tm.dispose();
  }

  @Test
  public void errorPaths() throws Exception {
    Comms client = (Comms) core.getInstance(ID_BREW_COMMS);
    CommsMessage rsp = new CommsMessage();
    // unknown module: the post result in loopback, the response's status through the device
    assertEquals(-504, client.sendMessage(LOOPBACK, new CommsMessage("test.brew.nobody", 1, null, null), 1000, rsp));
    // Through the device the send itself succeeds and the error comes back as the response's
    // message int, -504; in loopback the send returns -504.
    assertEquals(0, client.sendMessage(target("0x0102ABCD"), new CommsMessage("test.brew.nobody", 1, null, null), 1000, rsp));
    assertEquals(-504, rsp.getMessageInt());

    // a loopback post that nobody completes
    Comms silent = (Comms) core.getInstance(ID_BREW_COMMS);
    assertEquals(0, silent.bind("test.brew.silent", SILENT));
    Recorder listener = new Recorder();
    assertEquals(0, client.postMessage(LOOPBACK, new CommsMessage("test.brew.silent", 1, null, null), 100, 9, listener));
    Object[] call = listener.next();
    assertEquals(new Integer(Comms.ERR_COMMS_TIMEOUTED), call[0]);
    assertNull(call[2]);

    // a send whose caller is interrupted while it waits
    Thread.currentThread().interrupt();
    assertEquals(Comms.ERR_COMMS_FAILED_WAIT_NOTIFY, client.sendMessage(LOOPBACK, new CommsMessage("test.brew.silent", 1, null, null), 0, rsp));
    Thread.interrupted();

    // A Comms already bound to a module refuses a second module ID, and another Comms cannot take
    // a module ID that is already bound.
    assertEquals(Comms.ERR_COMMS_INSTANCE_ALREADY_BIND, silent.bind("test.brew.other", SILENT));
    assertEquals(Comms.ERR_COMMS_MODULE_ALREADY_BIND, client.bind("test.brew.silent", SILENT));
    // A non-numeric target type makes the post fail at once with -2.
    assertEquals(-2, client.postMessage(target("not.a.class.id"), new CommsMessage("test.brew.echo", 1, null, null), 0, 1, null));

    // Success stays 0 and the two Brew codes map to -500 and -501; an unknown positive code 5
    // becomes -9995, and a negative code such as -7007 passes through unchanged.
    assertEquals(0, BrewErrors.translate(BrewErrors.BREW_SUCCESS));
    assertEquals(-500, BrewErrors.translate(BrewErrors.BREW_EFAILED));
    assertEquals(-501, BrewErrors.translate(BrewErrors.BREW_ENOMEMORY));
    assertEquals(-9995, BrewErrors.translate(5));
    assertEquals(-7007, BrewErrors.translate(-7007));
    silent.dispose();
    client.dispose();
  }

  @Test(timeout = 20000)
  public void withoutTargetTypeEachConstructionFails() throws Exception {
    // Clears the target type and sets the disable property, then loads BrewCommsImpl afresh in a
    // class loader with no parent so that its static setup runs again under these properties; the
    // finally restores both for the other tests.
    System.clearProperty("mbsa.comms.target.type");
    System.setProperty("mbsa.brewcomms.lib.disable", "true");
    Class impl;
    try {
      URL classes = BrewCommsImpl.class.getProtectionDomain().getCodeSource().getLocation();
      impl = Class.forName(BrewCommsImpl.class.getName(), true, new URLClassLoader(new URL[] {classes}, null));
    } finally {
      System.setProperty("mbsa.comms.target.type", BrewCommsImpl.COMMS_TARGET_TYPE);
      System.clearProperty("mbsa.brewcomms.lib.disable");
    }
    // Constructing twice checks that the failure repeats on every construction, not only the
    // first.
    for (int i = 0; i < 2; i++) {
      try {
        impl.newInstance();
        fail();
      } catch (RuntimeException e) {
        assertEquals("Fixed Comms target type is required to be able to work on Brew.", e.getMessage());
      }
    }
  }
}
