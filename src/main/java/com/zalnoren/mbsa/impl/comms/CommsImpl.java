/*
 * Wraps a native communications object behind the Comms API, keyed by a long handle that the
 * constructor obtains from nInit. Each operation method checks the handle, forwards its arguments
 * to the matching native method, logs a nonzero native result, and turns any thrown Throwable into
 * ERR_EXCEPTION instead of propagating it. dispose zeroes the handle before deinitialising, so
 * later calls return ERR_DISPOSED. The remote-core target manager is held on the Java side, while
 * its native handle is passed down.
 */
package com.zalnoren.mbsa.impl.comms;

import static com.zalnoren.mbsa.impl.utils.Logger.DEBUG;
import static com.zalnoren.mbsa.impl.utils.Logger.DEBUG_DATA;
import static com.zalnoren.mbsa.impl.utils.Logger.ERROR;
import static com.zalnoren.mbsa.impl.utils.Logger.STACKTRACE;

import com.zalnoren.mbsa.comms.Comms;
import com.zalnoren.mbsa.comms.CommsListener;
import com.zalnoren.mbsa.comms.CommsMessage;
import com.zalnoren.mbsa.comms.PostListener;
import com.zalnoren.mbsa.impl.utils.NativeHandleAccess;
import com.zalnoren.mbsa.targetmanager.TargetID;
import com.zalnoren.mbsa.targetmanager.TargetInfo;
import com.zalnoren.mbsa.targetmanager.TargetManager;
import com.zalnoren.mbsa.utils.Errors;

/** Comms implementation */
public class CommsImpl implements Comms, Errors, NativeHandleAccess
{
  /**
   * Never throws. If nInit returns nonzero, yields a zero handle, or throws, the handle stays 0
   * and every operation method on this instance returns ERR_DISPOSED.
   */
  public CommsImpl()
  {
    // The handle field still holds its default 0 here, so this log line always shows 0.
    if (DEBUG) DEBUG("[CommsImpl][" + Long.toHexString(handle) + "][constructor]", STACKTRACE ? new Throwable("trace") : null);

    try
    {
      // A one-element array serves as an out parameter, since nInit cannot assign a Java long by
      // reference.
      long handleArr[] = new long[1];

      int res = nInit(handleArr);
      if (res != 0)
      {
        ERROR("[CommsImpl][" + Long.toHexString(handle) + "][constructor] Failed to init native, err: " + res);
        return;
      }

      // The handle is copied only after nInit reported 0, so a failed init never leaves a partial
      // value in the field.
      handle = handleArr[0];
      if (handle == 0)
      {
        ERROR("[CommsImpl][" + Long.toHexString(handle) + "][constructor] Failed to init native, handle is 0");
        return;
      }
    }
    catch (Throwable t)
    {
      ERROR("[CommsImpl][" + Long.toHexString(handle) + "][constructor] Failed to init native", t);
    }

    // Skipped on the two early returns above. It is reached after success or after a caught
    // exception.
    if (DEBUG) DEBUG("[CommsImpl][" + Long.toHexString(handle) + "][constructor]");
  }



  /**
   * Forwards the module ID and listener unchanged. Returns 0 on success, the native error code on
   * failure, ERR_DISPOSED without a handle, or ERR_EXCEPTION if anything throws.
   */
  public int bind(String iModuleID, CommsListener iCommsListener)
  {
    if (DEBUG) DEBUG("[CommsImpl][" + Long.toHexString(handle) + "][bind]\n  iModuleID: " + iModuleID + "\n  iCommsListener: " + iCommsListener, STACKTRACE ? new Throwable("trace") : null);

    int res = 0;
    try
    {
      if (handle == 0)
      {
        ERROR("[CommsImpl][" + Long.toHexString(handle) + "][bind] Invalid handle");
        return ERR_DISPOSED;
      }

      res = this.nBind(handle, iModuleID, iCommsListener);
      if (res != 0)
      {
        ERROR("[CommsImpl][" + Long.toHexString(handle) + "][bind] Operation failed err: " + res);
      }
      else
      {
        if (DEBUG) DEBUG("[CommsImpl][" + Long.toHexString(handle) + "][bind] Operation OK.");
      }
    }
    catch (Throwable t)
    {
      ERROR("[CommsImpl][" + Long.toHexString(handle) + "][bind] Operation exception.", t);
      res = ERR_EXCEPTION;
    }

    return res;
  }



  /**
   * Same guard, log and return pattern as bind, passing the response ID and message to nComplete.
   */
  public int complete(int iResponseID, CommsMessage iResponse)
  {
    if (DEBUG) DEBUG("[CommsImpl][" + Long.toHexString(handle) + "][complete]\n  iResponseID: " + iResponseID + "\n  iResponse: " + iResponse);

    int res = 0;
    try
    {
      if (handle == 0)
      {
        ERROR("[CommsImpl][" + Long.toHexString(handle) + "][complete] Invalid handle");
        return ERR_DISPOSED;
      }

      res = this.nComplete(handle, iResponseID, iResponse);
      if (res != 0)
      {
        ERROR("[CommsImpl][" + Long.toHexString(handle) + "][complete] Operation failed err: " + res);
      }
      else
      {
        if (DEBUG) DEBUG("[CommsImpl][" + Long.toHexString(handle) + "][complete] Operation OK.");
      }
    }
    catch (Throwable t)
    {
      ERROR("[CommsImpl][" + Long.toHexString(handle) + "][complete] Operation exception.", t);
      res = ERR_EXCEPTION;
    }

    return res;
  }



  /**
   * oTargetID is handed to native with the transport ID, so callers should check for a 0 result
   * before relying on its contents.
   */
  public int getTargetID(String iTransportID, TargetID oTargetID)
  {
    if (DEBUG) DEBUG("[CommsImpl][" + Long.toHexString(handle) + "][getTargetID]\n  iTransportID: " + iTransportID + "\n  oTargetID: " + oTargetID);

    int res = 0;
    try
    {
      if (handle == 0)
      {
        ERROR("[CommsImpl][" + Long.toHexString(handle) + "][getTargetID] Invalid handle");
        return ERR_DISPOSED;
      }

      res = this.nGetTargetID(handle, iTransportID, oTargetID);
      if (res != 0)
      {
        ERROR("[CommsImpl][" + Long.toHexString(handle) + "][getTargetID] Operation failed err: " + res);
      }
      else
      {
        if (DEBUG) DEBUG("[CommsImpl][" + Long.toHexString(handle) + "][getTargetID] Operation OK.");
      }
    }
    catch (Throwable t)
    {
      ERROR("[CommsImpl][" + Long.toHexString(handle) + "][getTargetID] Operation exception.", t);
      res = ERR_EXCEPTION;
    }

    return res;
  }



  /**
   * The timeout, message ID and post listener go to native as given. A 0 return only reports the
   * outcome of nPostMessage itself.
   */
  public int postMessage(TargetInfo iDestTarget, CommsMessage iMessage, long iTimeout, int iMessageID, PostListener iPostListener)
  {
    if (DEBUG) DEBUG("[CommsImpl][" + Long.toHexString(handle) + "][postMessage]\n  iDestTarget: " + iDestTarget + "\n  iCommsMessage: " + iMessage + "\n  iTimeout: " + iTimeout + "\n  iMessageID: "  + iMessageID + "\n  iPostListener: " + iPostListener);

    int res = 0;
    try
    {
      if (handle == 0)
      {
        ERROR("[CommsImpl][" + Long.toHexString(handle) + "][postMessage] Invalid handle");
        return ERR_DISPOSED;
      }

      res = this.nPostMessage(handle, iDestTarget, iMessage, iTimeout, iMessageID, iPostListener);
      if (res != 0)
      {
        ERROR("[CommsImpl][" + Long.toHexString(handle) + "][postMessage] Operation failed err: " + res);
      }
      else
      {
        if (DEBUG) DEBUG("[CommsImpl][" + Long.toHexString(handle) + "][postMessage] Operation OK.");
      }
    }
    catch (Throwable t)
    {
      ERROR("[CommsImpl][" + Long.toHexString(handle) + "][postMessage] Operation exception.", t);
      res = ERR_EXCEPTION;
    }

    return res;
  }



  /**
   * Unlike the other methods, a failure log here adds the destination and message when DEBUG_DATA
   * is set, and a stack trace when STACKTRACE is set.
   */
  public int sendMessage(TargetInfo iDestTarget, CommsMessage iMessage, long iTimeout, CommsMessage oResponse)
  {
    if (DEBUG) DEBUG("[CommsImpl][" + Long.toHexString(handle) + "][sendMessage]\n  iDestTarget: " + iDestTarget + "\n  iMessage: " + iMessage + "\n  iTimeout: " + iTimeout + "\n  oResponse: " + oResponse);

    int res = 0;
    try
    {
      if (handle == 0)
      {
        ERROR("[CommsImpl][" + Long.toHexString(handle) + "][sendMessage] Invalid handle");
        return ERR_DISPOSED;
      }

      res = this.nSendMessage(handle, iDestTarget, iMessage, iTimeout, oResponse);
      if (res != 0)
      {
        ERROR("[CommsImpl][" + Long.toHexString(handle) + "][sendMessage] Operation failed err: " + res + (DEBUG_DATA ? ", iDestTarget:" + iDestTarget + ", iMessage:" + iMessage : ""), STACKTRACE ? new Throwable("trace") : null);
      }
      else
      {
        if (DEBUG) DEBUG("[CommsImpl][" + Long.toHexString(handle) + "][sendMessage] Operation OK.");
      }
    }
    catch (Throwable t)
    {
      ERROR("[CommsImpl][" + Long.toHexString(handle) + "][sendMessage] Operation exception.", t);
      res = ERR_EXCEPTION;
    }

    return res;
  }



  /**
   * A null manager, or one that does not implement NativeHandleAccess, is passed to native as
   * handle 0. The Java reference is stored only when native accepts it, so on failure the previous
   * manager is kept.
   */
  public int setRemoteCoreTargetManager(TargetManager iTargetManager)
  {
    if (DEBUG) DEBUG("[CommsImpl][" + Long.toHexString(handle) + "][setRemoteCoreTargetManager]\n  iTargetManager: " + iTargetManager);

    int res = 0;
    try
    {
      if (handle == 0)
      {
        ERROR("[CommsImpl][" + Long.toHexString(handle) + "][setRemoteCoreTargetManager] Invalid handle");
        return ERR_DISPOSED;
      }

      long jHandle = 0;
      // For example, a plain TargetManager without native access yields jHandle 0, and native then
      // decides whether 0 is acceptable.
      if (iTargetManager != null && iTargetManager instanceof NativeHandleAccess)
        jHandle = ((NativeHandleAccess)iTargetManager).getNativeHandle();

      res = this.nSetRemoteCoreTargetManager(handle, jHandle);
      // The reference is updated only on success, keeping remoteCoreTM in step with the handle
      // native last accepted.
      if (res == 0)
        remoteCoreTM = iTargetManager;

      if (res != 0)
      {
        ERROR("[CommsImpl][" + Long.toHexString(handle) + "][setRemoteCoreTargetManager] Operation failed err: " + res);
      }
      else
      {
        if (DEBUG) DEBUG("[CommsImpl][" + Long.toHexString(handle) + "][setRemoteCoreTargetManager] Operation OK.");
      }
    }
    catch (Throwable t)
    {
      ERROR("[CommsImpl][" + Long.toHexString(handle) + "][setRemoteCoreTargetManager] Operation exception.", t);
      res = ERR_EXCEPTION;
    }

    return res;
  }



  /**
   * Checks the output array before the handle, so a null or empty array returns ERR_INVALID_ARG
   * without logging, even on a disposed instance.
   */
  public int getRemoteCoreTargetManager(TargetManager[] oTargetManager)
  {
    if (DEBUG) DEBUG("[CommsImpl][" + Long.toHexString(handle) + "][getRemoteCoreTargetManager]\n  oTargetManager: " + oTargetManager);

    if (oTargetManager == null || oTargetManager.length == 0)
      return ERR_INVALID_ARG;

    int res = 0;
    try
    {
      if (handle == 0)
      {
        ERROR("[CommsImpl][" + Long.toHexString(handle) + "][getRemoteCoreTargetManager] Invalid handle");
        return ERR_DISPOSED;
      }

      // Reads the field once into a local, so the manager whose handle is checked is the same one
      // written to oTargetManager[0].
      TargetManager lRemoteCoreTM = remoteCoreTM;
      long jHandle = 0;
      if (lRemoteCoreTM != null && lRemoteCoreTM instanceof NativeHandleAccess)
        jHandle = ((NativeHandleAccess)lRemoteCoreTM).getNativeHandle();

      // When native reports nonzero, oTargetManager[0] is left untouched and the caller keeps
      // whatever it held.
      res = this.nCheckRemoteCoreTargetManager(handle, jHandle);
      if (res == 0)
        oTargetManager[0] = lRemoteCoreTM;

      if (res != 0)
      {
        ERROR("[CommsImpl][" + Long.toHexString(handle) + "][getRemoteCoreTargetManager] Operation failed err: " + res);
      }
      else
      {
        if (DEBUG) DEBUG("[CommsImpl][" + Long.toHexString(handle) + "][getRemoteCoreTargetManager] Operation OK.");
      }
    }
    catch (Throwable t)
    {
      ERROR("[CommsImpl][" + Long.toHexString(handle) + "][getRemoteCoreTargetManager] Operation exception.", t);
      res = ERR_EXCEPTION;
    }

    return res;
  }



  /*
   * Returns the platform's handle for this Comms.
   */
  public long getNativeHandle()
  {
    // Returns 0 after dispose or after a failed constructor.
    return handle;
  }



  /**
   * Idempotent: the handle is zeroed before nDeinit runs, so a second call, or finalize after an
   * explicit dispose, sees 0 and returns at once. Errors from nDeinit are logged, not returned.
   */
  public void dispose()
  {
    long lHandle = handle;
    handle = 0;

    if (lHandle == 0)
      return;

    if (DEBUG) DEBUG("[CommsImpl][" + Long.toHexString(lHandle) + "][dispose]", STACKTRACE ? new Throwable("trace") : null);

    try
    {
      int res = this.nDeinit(lHandle);
      if (res != 0)
      {
        ERROR("[CommsImpl][" + Long.toHexString(lHandle) + "][dispose] nDeinit err: " + res);
      }
    }
    catch (Throwable t)
    {
      ERROR("[CommsImpl][" + Long.toHexString(lHandle) + "][dispose] Failed to deinit native", t);
    }
  }



  /**
   * @see java.lang.Object#finalize()
   */
  protected void finalize() throws Throwable 
  {
    super.finalize();
    // Releases the native object if the owner never called dispose.
    dispose();
  }




  /**
   * Each returns an int status that the Java wrappers treat as success only when it is 0.
   */
  protected native int nInit(long oHandle[]);
  protected native int nDeinit(long iHandle);
  protected native int nBind(long iHandle, String iModuleID, CommsListener iCommsListener);
  protected native int nComplete(long iHandle, int iResponseID, CommsMessage iResponse);
  protected native int nGetTargetID(long iHandle, String iTransportID, TargetID oTargetID);
  protected native int nPostMessage(long iHandle, TargetInfo iDestTarget, CommsMessage iMessage, long iTimeout, int iMessageID, PostListener iPostListener);
  protected native int nSendMessage(long iHandle, TargetInfo iDestTarget, CommsMessage iMessage, long iTimeout, CommsMessage oResponse);
  /**
   * tm is the target manager's native handle, or 0 when none is available.
   */
  protected native int nSetRemoteCoreTargetManager(long handle, long tm);
  protected native int nCheckRemoteCoreTargetManager(long handle, long oTM);



  /**
   * 0 means never initialised or already disposed, and every operation method checks it first.
   */
  private long handle;
  /**
   * Set only by a successful setRemoteCoreTargetManager, and returned only after
   * nCheckRemoteCoreTargetManager succeeds.
   */
  private TargetManager remoteCoreTM;
}
