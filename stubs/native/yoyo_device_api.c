/*
 * Stand-in for the device/activation library behind cn.calmebex.scalesingle.jni.ActivateUtils
 * (libyoyo_device_api.so). Every native forwards to stubs.engine.DeviceApiStandIn (stubs/java):
 * machine code, query and version only — it activates nothing and passes no licence check.
 */
#include "forward.h"

#define CLS "stubs/engine/DeviceApiStandIn"
#define J(name) Java_cn_calmebex_scalesingle_jni_ActivateUtils_##name

JNIEXPORT jstring JNICALL J(machinecode)(JNIEnv *env, jclass c)
FORWARD(Object, jstring, CLS, "machinecode", "()Ljava/lang/String;")

JNIEXPORT jstring JNICALL J(getquery)(JNIEnv *env, jclass c)
FORWARD(Object, jstring, CLS, "getquery", "()Ljava/lang/String;")

JNIEXPORT jstring JNICALL J(activateversion)(JNIEnv *env, jclass c)
FORWARD(Object, jstring, CLS, "activateversion", "()Ljava/lang/String;")
