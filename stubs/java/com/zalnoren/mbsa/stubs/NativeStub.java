/*
 * Stand-in for the native core library mbsaj.lib (the device-side core that reaches targets,
 * routes messages and starts runtimes). This is the Java side behind the JNI bridge in
 * stubs/native: it runs the core queue, the targets, the Comms routing and the runtimes in this
 * process, with no network. The targets it knows are the ones registered with it, and every
 * target's modules are the modules bound in this process. Its state is process-wide.
 */
package com.zalnoren.mbsa.stubs;

import com.zalnoren.mbsa.comms.Comms;
import com.zalnoren.mbsa.comms.CommsListener;
import com.zalnoren.mbsa.comms.CommsMessage;
import com.zalnoren.mbsa.comms.PostListener;
import com.zalnoren.mbsa.impl.core.CoreImpl;
import com.zalnoren.mbsa.impl.targetmanager.TargetIteratorImpl;
import com.zalnoren.mbsa.impl.utils.Logger;
import com.zalnoren.mbsa.runtimecontroller.RuntimeCallback;
import com.zalnoren.mbsa.runtimecontroller.RuntimeController;
import com.zalnoren.mbsa.targetmanager.TargetID;
import com.zalnoren.mbsa.targetmanager.TargetInfo;
import com.zalnoren.mbsa.targetmanager.TargetIterator;
import com.zalnoren.mbsa.transport.Address;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Hashtable;
import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;

public class NativeStub {

  /** Guards all state below; the core queues wait on it. */
  static final Object LOCK = new Object();

  /** Event queue of each live core: CoreImpl -> Vector of Object[]{Method, Object[] args}. */
  static final Hashtable fQueues = new Hashtable();
  /** The core whose queue takes the callbacks; the one initialised last. */
  static Object fLiveCore;

  /** Native handles: Long -> Handle. */
  static final Hashtable fHandles = new Hashtable();
  static long fNextHandle = 0x1000;

  /** Bound modules: module ID -> CommsListener. */
  static final Hashtable fModules = new Hashtable();
  /** Requests waiting for complete: response ID -> Pending. */
  static final Hashtable fPending = new Hashtable();
  static int fNextResponseID = 1;
  static final Timer TIMER = new Timer("[stub][timeouts]", true);

  /** Registered targets, TargetInfo copies. */
  static final Vector fTargets = new Vector();
  /** Targets of the runtimes started here. */
  static final Vector fRuntimes = new Vector();
  static Address fRemoteCoreAddress;

  static final Method PROCESS_COMMS = declaredMethod(CoreImpl.class, "processCommsListener",
      new Class[] {CommsListener.class, TargetID.class, CommsMessage.class, int.class});
  static final Method PROCESS_POST = declaredMethod(CoreImpl.class, "processPostListener",
      new Class[] {PostListener.class, int.class, TargetID.class, int.class, CommsMessage.class});
  static final Method PROCESS_RUNTIME = declaredMethod(CoreImpl.class, "processRuntimeCallback",
      new Class[] {RuntimeCallback.class, int.class, int.class, TargetID.class});
  static final Method PROCESS_IDLE = declaredMethod(CoreImpl.class, "processIdle", new Class[0]);

  static class Handle {
    Vector fItems = new Vector();   // bound module IDs, or the targets of an iterator
    int fPos;
    long fTargetManager;
  }

  static class Pending {
    PostListener fListener;
    TargetID fDest;
    int fMessageID;
    CommsMessage fResponse;
    boolean fDone;
  }

  /** A protected method of the project's class, reached by reflection. */
  static Method declaredMethod(Class iClass, String iName, Class[] iTypes) {
    try {
      Method m = iClass.getDeclaredMethod(iName, iTypes);
      m.setAccessible(true);
      return m;
    } catch (NoSuchMethodException e) {
      throw new NoSuchMethodError(iName);
    }
  }

  // ---------------------------------------------------------------
  // CoreImpl
  // ---------------------------------------------------------------
  public static int coreInit(Object iCore, String[] iArgs) {
    synchronized (LOCK) {
      fQueues.put(iCore, new Vector());
      fLiveCore = iCore;
    }
    return 0;
  }

  public static int coreDeinit(Object iCore) {
    synchronized (LOCK) {
      if (fQueues.remove(iCore) != null && fLiveCore == iCore) {
        fLiveCore = fQueues.isEmpty() ? null : fQueues.keys().nextElement();
      }
      LOCK.notifyAll();
    }
    return 0;
  }

  public static int coreProcessQueue(Object iCore) throws Exception {
    long lastIdle = System.currentTimeMillis();
    while (true) {
      Object[] event = null;
      synchronized (LOCK) {
        Vector queue = (Vector) fQueues.get(iCore);
        if (queue == null) {
          return 0;
        }
        if (queue.isEmpty()) {
          LOCK.wait(1000);
        }
        if (!queue.isEmpty()) {
          event = (Object[]) queue.remove(0);
        }
      }
      if (event != null) {
        ((Method) event[0]).invoke(iCore, (Object[]) event[1]);
      } else if (System.currentTimeMillis() - lastIdle >= 1000) {
        lastIdle = System.currentTimeMillis();
        PROCESS_IDLE.invoke(iCore, new Object[0]);
      }
    }
  }

  /** Puts a callback on the live core's queue. */
  static void queue(Method iMethod, Object[] iArgs) {
    synchronized (LOCK) {
      if (fLiveCore == null) {
        Logger.ERROR("[NativeStub][queue] No live core, dropped: " + iMethod.getName());
        return;
      }
      ((Vector) fQueues.get(fLiveCore)).addElement(new Object[] {iMethod, iArgs});
      LOCK.notifyAll();
    }
  }

  static void queuePost(PostListener iListener, int iRes, TargetID iDest, int iMessageID, CommsMessage iResponse) {
    if (iListener != null) {
      queue(PROCESS_POST, new Object[] {iListener, new Integer(iRes), iDest, new Integer(iMessageID), iResponse});
    }
  }

  static void queueRuntime(RuntimeCallback iCallback, int iAction, int iStatus, TargetID iTargetID) {
    if (iCallback != null) {
      queue(PROCESS_RUNTIME, new Object[] {iCallback, new Integer(iAction), new Integer(iStatus), iTargetID.clone()});
    }
  }

  // ---------------------------------------------------------------
  // Handles (CommsImpl, TargetManagerImpl, TargetIteratorImpl, RuntimeControllerImpl)
  // ---------------------------------------------------------------
  public static int newHandle(Object iSelf, long[] oHandle) {
    oHandle[0] = newHandle(new Handle());
    return 0;
  }

  static long newHandle(Handle iHandle) {
    synchronized (LOCK) {
      long h = fNextHandle++;
      fHandles.put(new Long(h), iHandle);
      return h;
    }
  }

  static Handle handle(long iHandle) {
    return (Handle) fHandles.get(new Long(iHandle));
  }

  public static int freeHandle(Object iSelf, long iHandle) {
    fHandles.remove(new Long(iHandle));
    return 0;
  }

  // ---------------------------------------------------------------
  // CommsImpl
  // ---------------------------------------------------------------
  public static int commsDeinit(Object iSelf, long iHandle) {
    synchronized (LOCK) {
      Handle h = (Handle) fHandles.remove(new Long(iHandle));
      for (int i = 0; h != null && i < h.fItems.size(); i++) {
        fModules.remove(h.fItems.elementAt(i));
      }
    }
    return 0;
  }

  public static int commsBind(Object iSelf, long iHandle, String iModuleID, CommsListener iListener) {
    if (iListener == null) {
      return Comms.ERR_COMMS_INVALID_LISTENER;
    }
    if (iModuleID == null || iModuleID.trim().length() == 0) {
      return -502;
    }
    synchronized (LOCK) {
      if (fModules.get(iModuleID) != null) {
        return Comms.ERR_COMMS_MODULE_ALREADY_BIND;
      }
      fModules.put(iModuleID, iListener);
      handle(iHandle).fItems.addElement(iModuleID);
    }
    return 0;
  }

  /**
   * Hands the message to the module bound under its module ID, through the core queue.
   * @return the new response ID, or -504 when no such module is bound.
   */
  static int deliver(CommsMessage iMessage, Pending iPending) {
    int responseID;
    CommsListener module;
    synchronized (LOCK) {
      String moduleID = iMessage.getModuleID();
      module = (moduleID == null) ? null : (CommsListener) fModules.get(moduleID);
      if (module == null) {
        return -504;
      }
      responseID = fNextResponseID++;
      fPending.put(new Integer(responseID), iPending);
    }
    CommsMessage copy = new CommsMessage(iMessage.getModuleID(), iMessage.getMessageInt(),
        iMessage.getDataBuffer(), iMessage.getProtocolSpecificObject());
    queue(PROCESS_COMMS, new Object[] {module, new TargetID(Comms.MBSA_TARGET_TYPE, Comms.MBSA_INSTANCE_NUMBER),
        copy, new Integer(responseID)});
    return responseID;
  }

  static Pending take(int iResponseID) {
    return (Pending) fPending.remove(new Integer(iResponseID));
  }

  public static int commsPostMessage(Object iSelf, long iHandle, TargetInfo iDest, CommsMessage iMessage,
      long iTimeout, final int iMessageID, final PostListener iListener) {
    final Pending p = new Pending();
    p.fListener = iListener;
    p.fDest = (TargetID) iDest.getTargetID().clone();
    p.fMessageID = iMessageID;
    final int responseID = deliver(iMessage, p);
    if (responseID < 0) {
      queuePost(iListener, responseID, p.fDest, iMessageID, null);
      return 0;
    }
    if (iTimeout > 0) {
      TIMER.schedule(new TimerTask() {
        public void run() {
          if (take(responseID) != null) {
            queuePost(iListener, Comms.ERR_COMMS_TIMEOUTED, p.fDest, iMessageID, null);
          }
        }
      }, iTimeout);
    }
    return 0;
  }

  public static int commsSendMessage(Object iSelf, long iHandle, TargetInfo iDest, CommsMessage iMessage,
      long iTimeout, CommsMessage oResponse) throws InterruptedException {
    Pending p = new Pending();
    p.fDest = iDest.getTargetID();
    int responseID = deliver(iMessage, p);
    if (responseID < 0) {
      return responseID;
    }
    long end = System.currentTimeMillis() + iTimeout;
    synchronized (p) {
      long left = iTimeout;
      while (!p.fDone && (iTimeout <= 0 || left > 0)) {
        p.wait(iTimeout <= 0 ? 0 : left);
        left = end - System.currentTimeMillis();
      }
      if (!p.fDone && take(responseID) != null) {
        return Comms.ERR_COMMS_TIMEOUTED;
      }
      // complete took it meanwhile: its answer follows at once
      while (!p.fDone) {
        p.wait();
      }
    }
    if (p.fResponse != null) {
      oResponse.setModuleID(p.fResponse.getModuleID());
      oResponse.setMessageInt(p.fResponse.getMessageInt());
      oResponse.setDataBuffer(p.fResponse.getDataBuffer());
      oResponse.setProtocolSpecificObject(p.fResponse.getProtocolSpecificObject());
    }
    return 0;
  }

  public static int commsComplete(Object iSelf, long iHandle, int iResponseID, CommsMessage iResponse) {
    Pending p = take(iResponseID);
    if (p == null) {
      return -504;
    }
    queuePost(p.fListener, 0, p.fDest, p.fMessageID, iResponse);
    synchronized (p) {
      p.fResponse = iResponse;
      p.fDone = true;
      p.notifyAll();
    }
    return 0;
  }

  public static int commsGetTargetID(Object iSelf, long iHandle, String iTransportID, TargetID oTargetID) {
    synchronized (LOCK) {
      for (int i = 0; i < fTargets.size(); i++) {
        TargetInfo t = (TargetInfo) fTargets.elementAt(i);
        if (iTransportID != null && iTransportID.equals(t.getAddress().getData())) {
          t.getTargetID().copyTo(oTargetID);
          return 0;
        }
      }
    }
    return -504;
  }

  public static int commsSetRemoteCoreTargetManager(Object iSelf, long iHandle, long iTargetManager) {
    handle(iHandle).fTargetManager = iTargetManager;
    return 0;
  }

  public static int commsCheckRemoteCoreTargetManager(Object iSelf, long iHandle, long iTargetManager) {
    return (handle(iHandle).fTargetManager == iTargetManager) ? 0 : -504;
  }

  // ---------------------------------------------------------------
  // TargetManagerImpl, TargetIteratorImpl
  // ---------------------------------------------------------------
  static TargetInfo find(TargetID iTargetID) {
    for (int i = 0; i < fTargets.size(); i++) {
      TargetInfo t = (TargetInfo) fTargets.elementAt(i);
      if (t.getTargetID().equals(iTargetID)) {
        return t;
      }
    }
    return null;
  }

  static TargetInfo register(String iTargetType, Address iAddress) {
    synchronized (LOCK) {
      int instance = 1;
      while (find(new TargetID(iTargetType, instance)) != null) {
        instance++;
      }
      TargetInfo t = new TargetInfo(new TargetID(iTargetType, instance), (iAddress == null) ? new Address() : iAddress);
      fTargets.addElement(t);
      return t;
    }
  }

  static boolean unregister(TargetID iTargetID) {
    synchronized (LOCK) {
      fRuntimes.removeElement(iTargetID);
      return fTargets.removeElement(find(iTargetID));
    }
  }

  public static int tmRegisterTarget(Object iSelf, long iHandle, String iTargetType, Address iAddress, TargetInfo oTargetInfo) {
    if (iTargetType == null || iTargetType.length() == 0) {
      return -502;
    }
    TargetInfo t = register(iTargetType, iAddress);
    if (oTargetInfo != null) {
      t.copyTo(oTargetInfo);
    }
    return 0;
  }

  public static int tmUnregisterTarget(Object iSelf, long iHandle, TargetInfo iTargetInfo) {
    return unregister(iTargetInfo.getTargetID()) ? 0 : -504;
  }

  public static int tmFindTarget(Object iSelf, long iHandle, TargetID iTargetID, TargetInfo oTargetInfo) {
    synchronized (LOCK) {
      TargetInfo t = find(iTargetID);
      if (t == null) {
        return -504;
      }
      t.copyTo(oTargetInfo);
    }
    return 0;
  }

  public static int tmFindTargets(Object iSelf, long iHandle, String iTargetType, TargetIterator[] oIterator) throws Exception {
    return iterate(iTargetType, oIterator);
  }

  public static int tmListTargets(Object iSelf, long iHandle, TargetIterator[] oIterator) throws Exception {
    return iterate(null, oIterator);
  }

  /** Gives a new iterator over a snapshot of the targets of that type, or of all for null. */
  static int iterate(String iTargetType, TargetIterator[] oIterator) throws Exception {
    Handle h = new Handle();
    synchronized (LOCK) {
      for (int i = 0; i < fTargets.size(); i++) {
        TargetInfo t = (TargetInfo) fTargets.elementAt(i);
        if (iTargetType == null || iTargetType.equals(t.getTargetID().getTargetType())) {
          h.fItems.addElement(t.clone());
        }
      }
    }
    if (iTargetType != null && h.fItems.isEmpty()) {
      return -504;
    }
    TargetIteratorImpl iterator = new TargetIteratorImpl();
    Field field = TargetIteratorImpl.class.getDeclaredField("handle");
    field.setAccessible(true);
    field.setLong(iterator, newHandle(h));
    oIterator[0] = iterator;
    return 0;
  }

  public static int iteratorNext(Object iSelf, long iHandle, TargetInfo oTargetInfo) {
    Handle h = handle(iHandle);
    if (h.fPos >= h.fItems.size()) {
      return -510;
    }
    ((TargetInfo) h.fItems.elementAt(h.fPos++)).copyTo(oTargetInfo);
    return 0;
  }

  public static int tmSetRemoteCoreAddress(Object iSelf, long iHandle, Address iAddress) {
    synchronized (LOCK) {
      fRemoteCoreAddress = (Address) iAddress.clone();
      TargetID mbsa = new TargetID(Comms.MBSA_TARGET_TYPE, Comms.MBSA_INSTANCE_NUMBER);
      TargetInfo t = find(mbsa);
      if (t == null) {
        fTargets.addElement(new TargetInfo(mbsa, iAddress));
      } else {
        t.setAddress((Address) iAddress.clone());
      }
    }
    return 0;
  }

  public static int tmGetRemoteCoreAddress(Object iSelf, long iHandle, Address oAddress) {
    synchronized (LOCK) {
      if (fRemoteCoreAddress == null) {
        return -504;
      }
      fRemoteCoreAddress.copyTo(oAddress);
    }
    return 0;
  }

  // ---------------------------------------------------------------
  // RuntimeControllerImpl
  // ---------------------------------------------------------------
  public static int rtcStartRuntime(Object iSelf, long iHandle, String iTargetType, RuntimeCallback iCallback) {
    if (iTargetType == null || iTargetType.length() == 0) {
      return -502;
    }
    synchronized (LOCK) {
      for (int i = 0; i < fRuntimes.size(); i++) {
        TargetID running = (TargetID) fRuntimes.elementAt(i);
        if (iTargetType.equals(running.getTargetType())) {
          queueRuntime(iCallback, RuntimeCallback.ACTION_RTC_RT_STARTED, RuntimeController.RES_RTC_ALREADY_STARTED, running);
          return 0;
        }
      }
      TargetID started = register(iTargetType, new Address()).getTargetID();
      fRuntimes.addElement(started);
      queueRuntime(iCallback, RuntimeCallback.ACTION_RTC_RT_STARTED, RuntimeController.RES_RTC_STARTED, started);
    }
    return 0;
  }

  public static int rtcStopRuntime(Object iSelf, long iHandle, TargetID iTargetID, RuntimeCallback iCallback) {
    if (!unregister(iTargetID)) {
      return RuntimeController.ERR_RTC_RUNTIME_NOT_STARTED;
    }
    queueRuntime(iCallback, RuntimeCallback.ACTION_RTC_RT_STOPPED, RuntimeController.RES_RTC_STOPPED, iTargetID);
    return 0;
  }

  public static int rtcSetAutoStart(Object iSelf, long iHandle, TargetID iTargetID, boolean iAutoStart) {
    synchronized (LOCK) {
      return (find(iTargetID) == null) ? RuntimeController.ERR_RTC_RUNTIME_NOT_STARTED : 0;
    }
  }
}
