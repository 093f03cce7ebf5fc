/*
 * Stand-in for libliteenginemaprule.so, the map-rule engine behind com.norroro.engine.LiteEngineMapRule.
 * Every native forwards to stubs.engine.MapRuleStandIn (stubs/java), which does the work.
 */
#include "forward.h"

#define CLS "stubs/engine/MapRuleStandIn"

JNIEXPORT jint JNICALL Java_com_norroro_engine_LiteEngineMapRule_getRecogVersion(JNIEnv *env, jclass c, jobject version)
FORWARD(Int, jint, CLS, "getRecogVersion", "(" COMBEAN("YYVersionBean") ")I", version)

JNIEXPORT jlong JNICALL Java_com_norroro_engine_LiteEngineMapRule_initMapEngine(JNIEnv *env, jclass c, jobject param)
FORWARD(Long, jlong, CLS, "initMapEngine", "(" RULEBEAN("MapInitParamBean") ")J", param)

JNIEXPORT jint JNICALL Java_com_norroro_engine_LiteEngineMapRule_unInitMapEngine(JNIEnv *env, jclass c, jlong handle)
FORWARD(Int, jint, CLS, "unInitMapEngine", "(J)I", handle)

JNIEXPORT jint JNICALL Java_com_norroro_engine_LiteEngineMapRule_setMapSkuPush(JNIEnv *env, jclass c, jlong handle,
        jobject sku)
FORWARD(Int, jint, CLS, "setMapSkuPush", "(J" RULEBEAN("SkuInfoBean") ")I", handle, sku)

JNIEXPORT jint JNICALL Java_com_norroro_engine_LiteEngineMapRule_updateMapSkuSync(JNIEnv *env, jclass c, jlong handle,
        jint type)
FORWARD(Int, jint, CLS, "updateMapSkuSync", "(JI)I", handle, type)

JNIEXPORT jint JNICALL Java_com_norroro_engine_LiteEngineMapRule_getMapGetSkuOutput(JNIEnv *env, jclass c, jlong handle,
        jobject output, jobject skuOut)
FORWARD(Int, jint, CLS, "getMapGetSkuOutput", "(J" COMBEAN("RecogOutputBean") RULEBEAN("MapSkuOutBean") ")I",
        handle, output, skuOut)

JNIEXPORT jint JNICALL Java_com_norroro_engine_LiteEngineMapRule_updateMapSkuMark(JNIEnv *env, jclass c, jlong handle,
        jobject mark)
FORWARD(Int, jint, CLS, "updateMapSkuMark", "(J" RULEBEAN("MapMarkInfoBean") ")I", handle, mark)

JNIEXPORT jint JNICALL Java_com_norroro_engine_LiteEngineMapRule_setMapSkuManager(JNIEnv *env, jclass c, jlong handle,
        jobject info)
FORWARD(Int, jint, CLS, "setMapSkuManager", "(J" RULEBEAN("SkuManagerInfoBean") ")I", handle, info)

JNIEXPORT jint JNICALL Java_com_norroro_engine_LiteEngineMapRule_setMapSkuFeatManager(JNIEnv *env, jclass c,
        jlong handle, jobject output, jobject info)
FORWARD(Int, jint, CLS, "setMapSkuFeatManager", "(J" COMBEAN("RecogOutputBean") RULEBEAN("MapSkuFeatManagerInfoBean") ")I",
        handle, output, info)

JNIEXPORT jint JNICALL Java_com_norroro_engine_LiteEngineMapRule_setMapDataManager(JNIEnv *env, jclass c, jlong handle,
        jobject lib)
FORWARD(Int, jint, CLS, "setMapDataManager", "(J" RULEBEAN("MapLibInfoBean") ")I", handle, lib)

JNIEXPORT jint JNICALL Java_com_norroro_engine_LiteEngineMapRule_setMapSetParam(JNIEnv *env, jclass c, jlong handle,
        jobject param)
FORWARD(Int, jint, CLS, "setMapSetParam", "(J" RULEBEAN("MapExpandParamBean") ")I", handle, param)
