/*
 * Gives each test a new core and an AgentStub working in a new temp folder, and before each test
 * finds the mBSA agent target over TCP at localhost:1449. Subclasses get clients through client;
 * the found info stays in agentTarget. After each test, stopAgent disposes the agent and the core.
 */
package com.zalnoren.mbsa.impl;

import static org.junit.Assert.assertEquals;

import com.zalnoren.mbsa.comms.Comms;
import com.zalnoren.mbsa.comms.CommsClient;
import com.zalnoren.mbsa.impl.core.CoreImpl;
import com.zalnoren.mbsa.stubs.AgentStub;
import com.zalnoren.mbsa.targetmanager.TargetID;
import com.zalnoren.mbsa.targetmanager.TargetInfo;
import com.zalnoren.mbsa.targetmanager.TargetManager;
import com.zalnoren.mbsa.transport.Address;
import com.zalnoren.mbsa.transport.TCPTransport;

import java.io.File;
import java.nio.file.Files;
import org.junit.After;
import org.junit.Before;

/** Starts a core and the agent stand-in on a new folder, as a calling program does. */
public abstract class AgentTestBase {

  protected CoreImpl core;
  protected AgentStub agent;
  protected File folder;
  /**
   * Filled by findTarget in startAgent; each client is bound to it.
   */
  protected TargetInfo agentTarget = new TargetInfo();

  @Before
  public void startAgent() throws Exception {
    core = new CoreImpl();
    folder = Files.createTempDirectory("mbsa-agent").toFile();
    agent = new AgentStub(core, Comms.ID_ICOMMS, folder);
    TargetManager tm = (TargetManager) core.getInstance(TargetManager.ID_ITARGETMANAGER_COMMS);
    // The target manager serves only this lookup and is disposed at once; agentTarget keeps the
    // result.
    assertEquals(0, tm.setRemoteCoreAddress(new Address(TCPTransport.ID_ITCPTRANSPORT, "localhost:1449")));
    assertEquals(0, tm.findTarget(new TargetID(Comms.MBSA_TARGET_TYPE, Comms.MBSA_INSTANCE_NUMBER), agentTarget));
    tm.dispose();
  }

  @After
  public void stopAgent() {
    // agent is protected, so a test may replace it; this disposes whichever agent is current.
    agent.dispose();
    core.dispose();
  }

  /** The client of that ID, pointed at the agent through a Comms of its own. */
  protected CommsClient client(String iID) throws Exception {
    CommsClient client = (CommsClient) core.getInstance(iID);
    assertEquals(0, client.setComms((Comms) core.getInstance(Comms.ID_ICOMMS), agentTarget));
    return client;
  }
}
