/*
 * Tests the default Comms: a module binds a listener under a module ID, and a second Comms from
 * the same core reaches it either by sendMessage, which blocks for the response, or by
 * postMessage, which reports later to a PostListener. Recorder collects calls on a blocking queue
 * so a test can wait up to 5 seconds for each one. Error cases cover unknown modules, timeouts,
 * late and double completes, and bad binds.
 */
package com.zalnoren.mbsa.impl.comms;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import com.zalnoren.mbsa.comms.Comms;
import com.zalnoren.mbsa.comms.CommsListener;
import com.zalnoren.mbsa.comms.CommsMessage;
import com.zalnoren.mbsa.comms.PostListener;
import com.zalnoren.mbsa.impl.core.CoreImpl;
import com.zalnoren.mbsa.targetmanager.TargetID;
import com.zalnoren.mbsa.targetmanager.TargetInfo;
import com.zalnoren.mbsa.targetmanager.TargetManager;
import com.zalnoren.mbsa.transport.Address;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

public class CommsImplTest {

  static CoreImpl core;
  /**
   * Its Address is empty; the tests expect messages to reach a module bound in the same core all
   * the same.
   */
  static final TargetInfo DEST = new TargetInfo(new TargetID("test.comms.dest", 1), new Address());

  @BeforeClass
  public static void startCore() {
    core = new CoreImpl();
  }

  @AfterClass
  public static void stopCore() {
    core.dispose();
  }

  /** Records what reaches a listener: Object[]{error, from, messageID, response, thread name}. */
  static class Recorder implements PostListener, CommsListener {
    /**
     * Unbounded queue: each listener call adds one record, and next takes them in order, returning
     * null if none arrives within 5 seconds.
     */
    final BlockingQueue calls = new LinkedBlockingQueue();

    public void response(int iError, TargetID iFrom, int iMessageID, CommsMessage iResponse) {
      // The thread name is kept so a test can check which thread delivered the response.
      calls.add(new Object[] {new Integer(iError), iFrom, new Integer(iMessageID), iResponse, Thread.currentThread().getName()});
    }

    public void process(TargetID iFrom, CommsMessage iMessage, int iResponseID) {
      calls.add(new Object[] {iFrom, iMessage, new Integer(iResponseID)});
    }

    Object[] next() throws InterruptedException {
      return (Object[]) calls.poll(5, TimeUnit.SECONDS);
    }
  }

  /** A module that answers each request with its message int plus one and the same data. */
  static CommsListener echo(final Comms iComms) {
    return new CommsListener() {
      public void process(TargetID iFrom, CommsMessage iMessage, int iResponseID) {
        // Answers through the module's own Comms with the response ID handed to process; e.g.
        // message int 41 comes back as 42 with the same bytes.
        iComms.complete(iResponseID, new CommsMessage("test.echo.rsp", iMessage.getMessageInt() + 1, iMessage.getDataBuffer(), null));
      }
    };
  }

  Comms comms() throws Exception {
    return (Comms) core.getInstance(Comms.ID_ICOMMS);
  }

  @Test
  public void sendsAndPostsToABoundModule() throws Exception {
    Comms module = comms();
    assertEquals(0, module.bind("test.echo", echo(module)));
    Comms client = comms();

    CommsMessage rsp = new CommsMessage();
    byte[] data = {1, 2, 3};
    // Blocks for up to 5000 ms and fills rsp in place.
    assertEquals(0, client.sendMessage(DEST, new CommsMessage("test.echo", 41, data, null), 5000, rsp));
    assertEquals("test.echo.rsp", rsp.getModuleID());
    assertEquals(42, rsp.getMessageInt());
    assertArrayEquals(data, rsp.getDataBuffer());

    Recorder listener = new Recorder();
    assertEquals(0, client.postMessage(DEST, new CommsMessage("test.echo", 7, null, null), 5000, 99, listener));
    Object[] call = listener.next();
    assertEquals(new Integer(0), call[0]);
    assertEquals(DEST.getTargetID(), call[1]);
    assertEquals(new Integer(99), call[2]);
    assertEquals(8, ((CommsMessage) call[3]).getMessageInt());
    // Post responses are expected on a pool thread with this name, not on the test thread.
    assertEquals("[mBSA][ThreadPoolExecutor]", call[4]);

    TargetManager tm = (TargetManager) core.getInstance(TargetManager.ID_ITARGETMANAGER_COMMS);
    TargetManager[] remote = new TargetManager[1];
    // getRemoteCoreTargetManager must hand back the very object that was set.
    assertEquals(0, client.setRemoteCoreTargetManager(tm));
    assertEquals(0, client.getRemoteCoreTargetManager(remote));
    assertSame(tm, remote[0]);

    // disposing the module's Comms unbinds it
    module.dispose();
    // With the module unbound, the send now gets -504.
    assertEquals(-504, client.sendMessage(DEST, new CommsMessage("test.echo", 1, null, null), 5000, rsp));
    client.dispose();
    tm.dispose();
  }

  @Test
  public void errorPaths() throws Exception {
    Comms client = comms();
    Recorder listener = new Recorder();

    // unknown module: send answers -504, post returns 0 and tells the listener
    assertEquals(-504, client.sendMessage(DEST, new CommsMessage("test.nobody", 1, null, null), 1000, new CommsMessage()));
    // A post to an unknown module still returns 0; the failure arrives at the listener as error
    // -504 with a null response.
    assertEquals(0, client.postMessage(DEST, new CommsMessage("test.nobody", 1, null, null), 1000, 5, listener));
    Object[] call = listener.next();
    assertEquals(new Integer(-504), call[0]);
    assertNull(call[3]);

    // a module that never answers: post times out, send times out, a late complete is refused
    Comms silent = comms();
    Recorder module = new Recorder();
    assertEquals(0, silent.bind("test.silent", module));
    assertEquals(0, client.postMessage(DEST, new CommsMessage("test.silent", 1, null, null), 200, 6, listener));
    // Slot 2 of the module's record is the response ID it was given; the test uses it to complete
    // by hand.
    int responseID = ((Integer) module.next()[2]).intValue();
    call = listener.next();
    assertEquals(new Integer(Comms.ERR_COMMS_TIMEOUTED), call[0]);
    assertEquals(new Integer(6), call[2]);
    assertNull(call[3]);
    // After the 200 ms timeout the pending response is gone, so completing it late gives -504.
    assertEquals(-504, silent.complete(responseID, new CommsMessage()));
    assertEquals(Comms.ERR_COMMS_TIMEOUTED, client.sendMessage(DEST, new CommsMessage("test.silent", 1, null, null), 200, new CommsMessage()));
    // Takes the request that the timed-out send delivered, so the next module.next() sees the
    // following request.
    module.next();

    // complete twice
    assertEquals(0, client.postMessage(DEST, new CommsMessage("test.silent", 1, null, null), 0, 7, listener));
    responseID = ((Integer) module.next()[2]).intValue();
    assertEquals(0, silent.complete(responseID, new CommsMessage()));
    assertEquals(-504, silent.complete(responseID, new CommsMessage()));

    // bind twice, a null listener, a blank module ID
    assertEquals(Comms.ERR_COMMS_MODULE_ALREADY_BIND, client.bind("test.silent", module));
    assertEquals(Comms.ERR_COMMS_INVALID_LISTENER, client.bind("test.other", null));
    // A module ID made only of a space is refused with -502.
    assertEquals(-502, client.bind(" ", module));

    silent.dispose();
    client.dispose();
  }
}
