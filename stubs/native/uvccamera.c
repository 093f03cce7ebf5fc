/*
 * Stand-in for the UVC camera library behind cn.calmebex.scalesingle.jni.CameraUtils (libuvccamera.so).
 * Every native forwards to stubs.engine.UvcCameraStandIn (stubs/java), a camera that serves the JPEG
 * files of the folder named by the system property yoyo.camera.dir.
 */
#include "forward.h"

#define CLS "stubs/engine/UvcCameraStandIn"
#define J(name) Java_cn_calmebex_scalesingle_jni_CameraUtils_##name

JNIEXPORT jint JNICALL J(RunUvcFd)(JNIEnv *env, jclass c, jint fd)
FORWARD(Int, jint, CLS, "RunUvcFd", "(I)I", fd)

JNIEXPORT jint JNICALL J(GetUvcNumber)(JNIEnv *env, jclass c)
FORWARD(Int, jint, CLS, "GetUvcNumber", "()I")

JNIEXPORT jstring JNICALL J(Version)(JNIEnv *env, jclass c)
FORWARD(Object, jstring, CLS, "Version", "()Ljava/lang/String;")

JNIEXPORT jstring JNICALL J(GetUvcName)(JNIEnv *env, jclass c, jint index)
FORWARD(Object, jstring, CLS, "GetUvcName", "(I)Ljava/lang/String;", index)

JNIEXPORT jint JNICALL J(SetUvcDevice)(JNIEnv *env, jclass c, jshort bus, jshort addr)
FORWARD(Int, jint, CLS, "SetUvcDevice", "(SS)I", bus, addr)

JNIEXPORT jint JNICALL J(SetStreamMaxLimit)(JNIEnv *env, jclass c, jint width, jint height, jint fps)
FORWARD(Int, jint, CLS, "SetStreamMaxLimit", "(III)I", width, height, fps)

JNIEXPORT jint JNICALL J(RunUvc)(JNIEnv *env, jclass c)
FORWARD(Int, jint, CLS, "RunUvc", "()I")

JNIEXPORT jstring JNICALL J(GetStreamInfo)(JNIEnv *env, jclass c)
FORWARD(Object, jstring, CLS, "GetStreamInfo", "()Ljava/lang/String;")

JNIEXPORT jbyteArray JNICALL J(ShotUvc)(JNIEnv *env, jclass c)
FORWARD(Object, jbyteArray, CLS, "ShotUvc", "()[B")

JNIEXPORT jint JNICALL J(StopUvc)(JNIEnv *env, jclass c)
FORWARD(Int, jint, CLS, "StopUvc", "()I")
