/*
 * Stand-in for the BREW device layer of the native library mbsaj.brewcomms.lib: the Java side
 * behind the JNI bridge in stubs/native for BrewCommsNative. The device can't be had: a message
 * posted to any application class ID is delivered to this same process, as if that application
 * were this one, and its answer comes back as the post's result.
 */
package com.zalnoren.mbsa.stubs;

import com.zalnoren.mbsa.impl.comms.brew.BrewCommsImpl;
import com.zalnoren.mbsa.impl.comms.brew.BrewCommsMsg;
import com.zalnoren.mbsa.impl.comms.brew.BrewErrors;

import java.lang.reflect.Method;
import java.util.Hashtable;
import java.util.Vector;

public class BrewNativeStub {

  static final Object LOCK = new Object();
  /** Event queue of each handle: Long -> Vector of Object[]{Method, Object[] args}. */
  static final Hashtable fQueues = new Hashtable();
  /** Posts waiting for their answer: native response ID -> int[]{destAppClsID, internalMsgID}. */
  static final Hashtable fPending = new Hashtable();
  static long fNextHandle = 0x2000;
  static int fNextResponseID = 1;

  static final Method MODULE_HANDLER = NativeStub.declaredMethod(BrewCommsImpl.class, "commsModuleHandler",
      new Class[] {long.class, int.class, int.class, BrewCommsMsg.class});
  static final Method POST_HANDLER = NativeStub.declaredMethod(BrewCommsImpl.class, "commsPostHandler",
      new Class[] {long.class, int.class, int.class, int.class, BrewCommsMsg.class});

  public static int init(long[] oHandle, Class iImplClass, Class iMsgClass) {
    synchronized (LOCK) {
      oHandle[0] = fNextHandle++;
      fQueues.put(new Long(oHandle[0]), new Vector());
    }
    return 0;
  }

  public static int eventQueue(long iHandle) throws Exception {
    while (true) {
      Object[] event;
      synchronized (LOCK) {
        Vector queue = (Vector) fQueues.get(new Long(iHandle));
        if (queue == null) {
          return 0;
        }
        if (queue.isEmpty()) {
          LOCK.wait();
          continue;
        }
        event = (Object[]) queue.remove(0);
      }
      ((Method) event[0]).invoke(null, (Object[]) event[1]);
    }
  }

  public static int deinit(long iHandle) {
    synchronized (LOCK) {
      fQueues.remove(new Long(iHandle));
      LOCK.notifyAll();
    }
    return 0;
  }

  static void queue(long iHandle, Method iMethod, Object[] iArgs) {
    synchronized (LOCK) {
      Vector queue = (Vector) fQueues.get(new Long(iHandle));
      if (queue != null) {
        queue.addElement(new Object[] {iMethod, iArgs});
        LOCK.notifyAll();
      }
    }
  }

  public static int postMessage(long iHandle, int iDestAppClsID, Object iMessage, int iTimeout, int iInternalMsgID) {
    BrewCommsMsg msg = (BrewCommsMsg) iMessage;
    BrewCommsMsg copy = new BrewCommsMsg();
    copy.dstModuleID = msg.dstModuleID;
    copy.srcModuleID = msg.srcModuleID;
    copy.param = msg.param;
    copy.buff = msg.buff;
    copy.osProtocolSpecific = msg.osProtocolSpecific;
    int responseID;
    synchronized (LOCK) {
      responseID = fNextResponseID++;
      fPending.put(new Integer(responseID), new int[] {iDestAppClsID, iInternalMsgID});
    }
    queue(iHandle, MODULE_HANDLER, new Object[] {new Long(iHandle), new Integer(iDestAppClsID), new Integer(responseID), copy});
    return BrewErrors.BREW_SUCCESS;
  }

  public static int complete(long iHandle, int iResponseID, Object iResponse) {
    int[] post = (int[]) fPending.remove(new Integer(iResponseID));
    if (post == null) {
      return BrewErrors.BREW_EFAILED;
    }
    queue(iHandle, POST_HANDLER, new Object[] {new Long(iHandle), new Integer(BrewErrors.BREW_SUCCESS),
        new Integer(post[0]), new Integer(post[1]), iResponse});
    return BrewErrors.BREW_SUCCESS;
  }
}
