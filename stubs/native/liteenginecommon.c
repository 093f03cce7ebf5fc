/*
 * Stand-in for libliteenginecommon.so, the recognition engine behind com.norroro.engine.LiteEngineCommon.
 * Every native forwards to stubs.engine.RecogEngineStandIn (stubs/java), which does the work.
 */
#include "forward.h"

#define CLS "stubs/engine/RecogEngineStandIn"

JNIEXPORT jint JNICALL Java_com_norroro_engine_LiteEngineCommon_recogVersion(JNIEnv *env, jclass c, jobject version)
FORWARD(Int, jint, CLS, "recogVersion", "(" COMBEAN("YYVersionBean") ")I", version)

JNIEXPORT jlong JNICALL Java_com_norroro_engine_LiteEngineCommon_recogEngineInit(JNIEnv *env, jclass c, jobject param)
FORWARD(Long, jlong, CLS, "recogEngineInit", "(" COMBEAN("RecogInitParamBean") ")J", param)

JNIEXPORT jint JNICALL Java_com_norroro_engine_LiteEngineCommon_recogEngineUninit(JNIEnv *env, jclass c, jlong handle)
FORWARD(Int, jint, CLS, "recogEngineUninit", "(J)I", handle)

JNIEXPORT jint JNICALL Java_com_norroro_engine_LiteEngineCommon_recogProcess(JNIEnv *env, jclass c, jlong handle,
        jobject mat, jobject crop, jobject out, jobjectArray attris, jobjectArray feats)
FORWARD(Int, jint, CLS, "recogProcess", "(J" COMBEAN("RecogMatBean") COMBEAN("RecogRegionCropBean")
        COMBEAN("RecogOutputBean") "[" COMBEAN("RecogYcAttriBean") "[" COMBEAN("RecogFeatBean") ")I",
        handle, mat, crop, out, attris, feats)

JNIEXPORT jint JNICALL Java_com_norroro_engine_LiteEngineCommon_recogGetImage(JNIEnv *env, jclass c, jlong handle,
        jlong recogId, jobject image)
FORWARD(Int, jint, CLS, "recogGetImage", "(JJ" COMBEAN("RecogImageBean") ")I", handle, recogId, image)

JNIEXPORT jint JNICALL Java_com_norroro_engine_LiteEngineCommon_recogSetParam(JNIEnv *env, jclass c, jlong address,
        jint value)
FORWARD(Int, jint, CLS, "recogSetParam", "(JI)I", address, value)
