/*
 * Runs one pass over each client the library offers against an mBSA agent reached over TCP,
 * printing each call's int result with the name of the step. main first points a TargetManager at
 * host:port and looks up the mBSA target, then starts an AgentStub in a folder. Through the client
 * helper it gives ConfigManager, FileAccess and MbsManager each their own Comms aimed at that
 * target. It then drives a RuntimeController through a callback, and disposes every object it got
 * before exiting.
 */
package com.zalnoren.mbsa.example;

import com.zalnoren.mbsa.comms.Comms;
import com.zalnoren.mbsa.comms.CommsClient;
import com.zalnoren.mbsa.configmanager.ConfigManager;
import com.zalnoren.mbsa.fileaccess.FileAccess;
import com.zalnoren.mbsa.impl.core.CoreImpl;
import com.zalnoren.mbsa.mbsmanager.MbsManager;
import com.zalnoren.mbsa.runtimecontroller.RuntimeCallback;
import com.zalnoren.mbsa.runtimecontroller.RuntimeController;
import com.zalnoren.mbsa.runtimecontroller.RuntimeEntry;
import com.zalnoren.mbsa.stubs.AgentStub;
import com.zalnoren.mbsa.targetmanager.TargetID;
import com.zalnoren.mbsa.targetmanager.TargetInfo;
import com.zalnoren.mbsa.targetmanager.TargetManager;
import com.zalnoren.mbsa.transport.Address;
import com.zalnoren.mbsa.transport.TCPTransport;

import java.io.File;
import java.nio.file.Files;

/**
 * Uses the library as a calling program does. Arguments: [host [port [agent folder]]].
 */
public class Example {

  /**
   * Results are printed, never checked, so a failing step does not stop the run.
   */
  static void print(String iStep, int iRes) {
    System.out.println(iStep + ": " + iRes);
  }

  /**
   * Asks the core for a new client of iID and for a new Comms, gives that Comms the remote core's
   * target manager, then binds the client to the Comms and iTarget, printing both results. Each
   * call asks for its own Comms, so no two clients share one.
   */
  static CommsClient client(CoreImpl iCore, String iID, TargetManager iTargetManager, TargetInfo iTarget) throws Exception {
    CommsClient client = (CommsClient) iCore.getInstance(iID);
    Comms comms = (Comms) iCore.getInstance(Comms.ID_ICOMMS);
    print("setRemoteCoreTargetManager", comms.setRemoteCoreTargetManager(iTargetManager));
    print("setComms " + iID, client.setComms(comms, iTarget));
    return client;
  }

  public static void main(String[] args) throws Exception {
    // Arguments fall back to localhost, port 1449 and a new temp folder with prefix mbsa-agent;
    // e.g. with args {"box"} the host is box and the port is 1449.
    String host = (args.length > 0) ? args[0] : "localhost";
    String port = (args.length > 1) ? args[1] : "1449";
    File folder = (args.length > 2) ? new File(args[2]) : Files.createTempDirectory("mbsa-agent").toFile();

    CoreImpl core = new CoreImpl();
    TargetManager tm = (TargetManager) core.getInstance(TargetManager.ID_ITARGETMANAGER_COMMS);
    // The address data is host and port joined by a colon, e.g. "localhost:1449" with no
    // arguments; the target lookup below goes through this address.
    print("setRemoteCoreAddress", tm.setRemoteCoreAddress(new Address(TCPTransport.ID_ITCPTRANSPORT, host + ":" + port)));
    TargetInfo mbsa = new TargetInfo();
    // findTarget fills mbsa in place, and every client below is pointed at that filled info.
    print("findTarget", tm.findTarget(new TargetID(Comms.MBSA_TARGET_TYPE, Comms.MBSA_INSTANCE_NUMBER), mbsa));
    System.out.println("mBSA target: " + mbsa.getTargetID() + " at " + mbsa.getAddress().getData());

    // The agent works in folder, which the file steps below also write into.
    AgentStub agent = new AgentStub(core, Comms.ID_ICOMMS, folder);
    System.out.println("agent folder: " + folder);

    ConfigManager cm = (ConfigManager) client(core, ConfigManager.ID_ICONFIGMANAGER, tm, mbsa);
    // One-element arrays act as out-parameters: each call writes its answer into slot 0.
    String[] value = new String[1];
    print("storeKey", cm.storeKey(ConfigManager.CFG_ID_GLOBAL, "example.key", "example value"));
    print("getKey", cm.getKey(ConfigManager.CFG_ID_GLOBAL, "example.key", value));
    System.out.println("  value: " + value[0]);

    FileAccess fa = (FileAccess) client(core, FileAccess.ID_IFILEACCESS, tm, mbsa);
    // The file lives inside the agent folder.
    String path = new File(folder, "example.txt").getPath();
    byte[] text = "hello from the example".getBytes("UTF-8");
    // startFileTransfer writes a transfer ID into id[0], which the data and close calls then name;
    // the read transfer reuses the array and overwrites the write ID after that transfer is
    // closed.
    int[] id = new int[1];
    byte[][] data = new byte[1][];
    print("startFileTransfer write", fa.startFileTransfer(path, FileAccess.FILE_ACCESS_MODE_WRITE, id));
    print("setNextFileData", fa.setNextFileData(id[0], text, 0, text.length));
    print("closeFileTransfer", fa.closeFileTransfer(id[0]));
    print("startFileTransfer read", fa.startFileTransfer(path, FileAccess.FILE_ACCESS_MODE_READ, id));
    // Asks for up to 1024 bytes in one call, more than the 22 bytes written above, so one read can
    // return the whole text.
    print("getNextFileData", fa.getNextFileData(id[0], 1024, data));
    System.out.println("  read: " + new String(data[0], "UTF-8"));
    print("closeFileTransfer", fa.closeFileTransfer(id[0]));

    MbsManager mm = (MbsManager) client(core, MbsManager.ID_IMBSMANAGER, tm, mbsa);
    RuntimeEntry entry = new RuntimeEntry();
    entry.setTargetType("example.runtime");
    entry.setVersion("1.0");
    // The entry runs sleep with argument 30, so a started runtime stays alive long enough for
    // isRunningRuntime to see it.
    entry.setExecutable("sleep");
    entry.setArguments("30");
    TargetID runtime = new TargetID();
    String[] mode = new String[1];
    print("addRuntime", mm.addRuntime(entry));
    // startRuntime picks the entry by type and version and writes the new runtime's ID into
    // runtime; isRunningRuntime then writes the running mode into mode[0].
    print("startRuntime", mm.startRuntime("example.runtime", "1.0", runtime));
    print("isRunningRuntime", mm.isRunningRuntime(runtime, mode));
    System.out.println("  running: " + runtime + " mode " + mode[0]);
    print("stopRuntime", mm.stopRuntime());

    // started is both the lock and the slot the callback writes the runtime's ID into; the
    // callback runs on another thread and wakes main through notifyAll.
    final TargetID[] started = new TargetID[1];
    RuntimeCallback callback = new RuntimeCallback() {
      public void notify(int iAction, int iResult, TargetID iTargetID) {
        System.out.println("  notify action " + iAction + " result " + iResult + " " + iTargetID);
        synchronized (started) {
          started[0] = iTargetID;
          started.notifyAll();
        }
      }
    };
    RuntimeController rtc = (RuntimeController) core.getInstance(RuntimeController.ID_IRUNTIMECONTROLLER_COMMS);
    // Both calls are made while holding the lock, so a callback that arrives before wait starts
    // blocks on the lock until wait releases it and is not missed. Each wait gives up after 5
    // seconds; if no callback came, started[0] is still null when handed to stopRuntime.
    synchronized (started) {
      print("startRuntime (RuntimeController)", rtc.startRuntime("example.rtc.runtime", callback));
      started.wait(5000);
      print("stopRuntime (RuntimeController)", rtc.stopRuntime(started[0], callback));
      started.wait(5000);
    }

    // Clients go first, then the agent, the target manager and last the core that made them.
    rtc.dispose();
    cm.dispose();
    fa.dispose();
    mm.dispose();
    agent.dispose();
    tm.dispose();
    core.dispose();
    // Ends the JVM even if threads started by the library are still running.
    System.exit(0);
  }
}
