/*
 * Stand-in for the native core libraries mbsaj.lib and mbsaj.brewcomms.lib (the device-side core
 * that reaches targets, routes messages and starts runtimes, and the BREW device layer). This file
 * is only a JNI bridge: each native method hands its arguments, with this for instance methods,
 * to a static method of the Java stand-in in stubs/java and returns its result.
 */
#include <jni.h>
#include <stdarg.h>

#define STUB "com/zalnoren/mbsa/stubs/NativeStub"
#define BREW "com/zalnoren/mbsa/stubs/BrewNativeStub"
#define J(c, n) JNIEXPORT jint JNICALL Java_com_zalnoren_mbsa_impl_##c##_##n
#define S_STR "Ljava/lang/String;"
#define S_OBJ "Ljava/lang/Object;"
#define S_TID "Lcom/zalnoren/mbsa/targetmanager/TargetID;"
#define S_TINFO "Lcom/zalnoren/mbsa/targetmanager/TargetInfo;"
#define S_TITER "[Lcom/zalnoren/mbsa/targetmanager/TargetIterator;"
#define S_ADDR "Lcom/zalnoren/mbsa/transport/Address;"
#define S_MSG "Lcom/zalnoren/mbsa/comms/CommsMessage;"
#define S_CL "Lcom/zalnoren/mbsa/comms/CommsListener;"
#define S_PL "Lcom/zalnoren/mbsa/comms/PostListener;"
#define S_RC "Lcom/zalnoren/mbsa/runtimecontroller/RuntimeCallback;"

static jint call(JNIEnv *env, const char *cls, const char *name, const char *sig, ...)
{
  va_list ap;
  jint res;
  jclass c = (*env)->FindClass(env, cls);
  jmethodID m;
  if (c == NULL) return -2;
  m = (*env)->GetStaticMethodID(env, c, name, sig);
  if (m == NULL) return -2;
  va_start(ap, sig);
  res = (*env)->CallStaticIntMethodV(env, c, m, ap);
  va_end(ap);
  return res;
}

/* CoreImpl */
J(core_CoreImpl, nInit)(JNIEnv *env, jobject self, jobjectArray args)
{ return call(env, STUB, "coreInit", "(" S_OBJ "[" S_STR ")I", self, args); }
J(core_CoreImpl, nDeinit)(JNIEnv *env, jobject self)
{ return call(env, STUB, "coreDeinit", "(" S_OBJ ")I", self); }
J(core_CoreImpl, nProcessQueue)(JNIEnv *env, jobject self)
{ return call(env, STUB, "coreProcessQueue", "(" S_OBJ ")I", self); }

/* CommsImpl */
J(comms_CommsImpl, nInit)(JNIEnv *env, jobject self, jlongArray h)
{ return call(env, STUB, "newHandle", "(" S_OBJ "[J)I", self, h); }
J(comms_CommsImpl, nDeinit)(JNIEnv *env, jobject self, jlong h)
{ return call(env, STUB, "commsDeinit", "(" S_OBJ "J)I", self, h); }
J(comms_CommsImpl, nBind)(JNIEnv *env, jobject self, jlong h, jstring id, jobject l)
{ return call(env, STUB, "commsBind", "(" S_OBJ "J" S_STR S_CL ")I", self, h, id, l); }
J(comms_CommsImpl, nComplete)(JNIEnv *env, jobject self, jlong h, jint rspID, jobject rsp)
{ return call(env, STUB, "commsComplete", "(" S_OBJ "JI" S_MSG ")I", self, h, rspID, rsp); }
J(comms_CommsImpl, nGetTargetID)(JNIEnv *env, jobject self, jlong h, jstring tr, jobject tid)
{ return call(env, STUB, "commsGetTargetID", "(" S_OBJ "J" S_STR S_TID ")I", self, h, tr, tid); }
J(comms_CommsImpl, nPostMessage)(JNIEnv *env, jobject self, jlong h, jobject dest, jobject msg, jlong timeout, jint msgID, jobject l)
{ return call(env, STUB, "commsPostMessage", "(" S_OBJ "J" S_TINFO S_MSG "JI" S_PL ")I", self, h, dest, msg, timeout, msgID, l); }
J(comms_CommsImpl, nSendMessage)(JNIEnv *env, jobject self, jlong h, jobject dest, jobject msg, jlong timeout, jobject rsp)
{ return call(env, STUB, "commsSendMessage", "(" S_OBJ "J" S_TINFO S_MSG "J" S_MSG ")I", self, h, dest, msg, timeout, rsp); }
J(comms_CommsImpl, nSetRemoteCoreTargetManager)(JNIEnv *env, jobject self, jlong h, jlong tm)
{ return call(env, STUB, "commsSetRemoteCoreTargetManager", "(" S_OBJ "JJ)I", self, h, tm); }
J(comms_CommsImpl, nCheckRemoteCoreTargetManager)(JNIEnv *env, jobject self, jlong h, jlong tm)
{ return call(env, STUB, "commsCheckRemoteCoreTargetManager", "(" S_OBJ "JJ)I", self, h, tm); }

/* TargetManagerImpl */
J(targetmanager_TargetManagerImpl, nInit)(JNIEnv *env, jobject self, jlongArray h)
{ return call(env, STUB, "newHandle", "(" S_OBJ "[J)I", self, h); }
J(targetmanager_TargetManagerImpl, nDeinit)(JNIEnv *env, jobject self, jlong h)
{ return call(env, STUB, "freeHandle", "(" S_OBJ "J)I", self, h); }
J(targetmanager_TargetManagerImpl, nFindTarget__JLjava_lang_String_2_3Lcom_zalnoren_mbsa_targetmanager_TargetIterator_2)(JNIEnv *env, jobject self, jlong h, jstring type, jobjectArray out)
{ return call(env, STUB, "tmFindTargets", "(" S_OBJ "J" S_STR S_TITER ")I", self, h, type, out); }
J(targetmanager_TargetManagerImpl, nFindTarget__JLcom_zalnoren_mbsa_targetmanager_TargetID_2Lcom_zalnoren_mbsa_targetmanager_TargetInfo_2)(JNIEnv *env, jobject self, jlong h, jobject tid, jobject info)
{ return call(env, STUB, "tmFindTarget", "(" S_OBJ "J" S_TID S_TINFO ")I", self, h, tid, info); }
J(targetmanager_TargetManagerImpl, nListTargets)(JNIEnv *env, jobject self, jlong h, jobjectArray out)
{ return call(env, STUB, "tmListTargets", "(" S_OBJ "J" S_TITER ")I", self, h, out); }
J(targetmanager_TargetManagerImpl, nRegisterTarget)(JNIEnv *env, jobject self, jlong h, jstring type, jobject addr, jobject info)
{ return call(env, STUB, "tmRegisterTarget", "(" S_OBJ "J" S_STR S_ADDR S_TINFO ")I", self, h, type, addr, info); }
J(targetmanager_TargetManagerImpl, nUnregisterTarget)(JNIEnv *env, jobject self, jlong h, jobject info)
{ return call(env, STUB, "tmUnregisterTarget", "(" S_OBJ "J" S_TINFO ")I", self, h, info); }
J(targetmanager_TargetManagerImpl, nSetRemoteCoreAddress)(JNIEnv *env, jobject self, jlong h, jobject addr)
{ return call(env, STUB, "tmSetRemoteCoreAddress", "(" S_OBJ "J" S_ADDR ")I", self, h, addr); }
J(targetmanager_TargetManagerImpl, nGetRemoteCoreAddress)(JNIEnv *env, jobject self, jlong h, jobject addr)
{ return call(env, STUB, "tmGetRemoteCoreAddress", "(" S_OBJ "J" S_ADDR ")I", self, h, addr); }

/* TargetIteratorImpl */
J(targetmanager_TargetIteratorImpl, nDeinit)(JNIEnv *env, jobject self, jlong h)
{ return call(env, STUB, "freeHandle", "(" S_OBJ "J)I", self, h); }
J(targetmanager_TargetIteratorImpl, nNext)(JNIEnv *env, jobject self, jlong h, jobject info)
{ return call(env, STUB, "iteratorNext", "(" S_OBJ "J" S_TINFO ")I", self, h, info); }

/* RuntimeControllerImpl */
J(runtimecontroller_RuntimeControllerImpl, nInit)(JNIEnv *env, jobject self, jlongArray h)
{ return call(env, STUB, "newHandle", "(" S_OBJ "[J)I", self, h); }
J(runtimecontroller_RuntimeControllerImpl, nDeinit)(JNIEnv *env, jobject self, jlong h)
{ return call(env, STUB, "freeHandle", "(" S_OBJ "J)I", self, h); }
J(runtimecontroller_RuntimeControllerImpl, nSetAutoStart)(JNIEnv *env, jobject self, jlong h, jobject tid, jboolean flag)
{ return call(env, STUB, "rtcSetAutoStart", "(" S_OBJ "J" S_TID "Z)I", self, h, tid, flag); }
J(runtimecontroller_RuntimeControllerImpl, nStartRuntime)(JNIEnv *env, jobject self, jlong h, jstring type, jobject cb)
{ return call(env, STUB, "rtcStartRuntime", "(" S_OBJ "J" S_STR S_RC ")I", self, h, type, cb); }
J(runtimecontroller_RuntimeControllerImpl, nStopRuntime)(JNIEnv *env, jobject self, jlong h, jobject tid, jobject cb)
{ return call(env, STUB, "rtcStopRuntime", "(" S_OBJ "J" S_TID S_RC ")I", self, h, tid, cb); }

/* BrewCommsNative (static natives) */
J(comms_brew_BrewCommsNative, nInit)(JNIEnv *env, jclass cls, jlongArray h, jclass impl, jclass msg)
{ return call(env, BREW, "init", "([JLjava/lang/Class;Ljava/lang/Class;)I", h, impl, msg); }
J(comms_brew_BrewCommsNative, nEventQueue)(JNIEnv *env, jclass cls, jlong h)
{ return call(env, BREW, "eventQueue", "(J)I", h); }
J(comms_brew_BrewCommsNative, nDeinit)(JNIEnv *env, jclass cls, jlong h)
{ return call(env, BREW, "deinit", "(J)I", h); }
J(comms_brew_BrewCommsNative, nComplete)(JNIEnv *env, jclass cls, jlong h, jint rspID, jobject rsp)
{ return call(env, BREW, "complete", "(JI" S_OBJ ")I", h, rspID, rsp); }
J(comms_brew_BrewCommsNative, nPostMessage)(JNIEnv *env, jclass cls, jlong h, jint dest, jobject msg, jint timeout, jint msgID)
{ return call(env, BREW, "postMessage", "(JI" S_OBJ "II)I", h, dest, msg, timeout, msgID); }
