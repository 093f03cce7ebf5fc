/*
 * Wraps a native recommendation engine, LiteEngineMapRule, behind a singleton that keeps one
 * shared engine handle in the companion's mHandle. createLiteEngine must succeed first. It reads
 * the version, picks a feature mode from the version's ext, and keeps only a positive handle.
 * Every other method except getVersion checks for mHandle > 0 first. If the check fails, it
 * returns null, nothing or Int.invalid() without calling native code. Native calls report status 0
 * on success. releaseLiteEngine uninitializes the engine and resets mHandle to 0, which lets
 * createLiteEngine run again.
 */
package com.norroro.engine

import android.util.Log

import cn.calmebex.yoyolib.utils.PathConstant

import com.blankj.utilcode.util.GsonUtils
import com.norroro.engine.combean.RecogOutputBean
import com.norroro.engine.combean.YYVersionBean
import com.norroro.engine.enums.MapDataProcessModeType
import com.norroro.engine.enums.MapMarkModeType
import com.norroro.engine.enums.MapSkuSyncModeType
import com.norroro.engine.enums.RecogFeatureModeType
import com.norroro.engine.rulebean.MapExpandParamBean
import com.norroro.engine.rulebean.MapInitParamBean
import com.norroro.engine.rulebean.MapLibInfoBean
import com.norroro.engine.rulebean.MapMarkInfoBean
import com.norroro.engine.rulebean.MapSkuFeatManagerInfoBean
import com.norroro.engine.rulebean.MapSkuOutBean
import com.norroro.engine.rulebean.SkuInfoBean
import com.norroro.engine.rulebean.SkuManagerInfoBean
import com.vallaria.yoyobase.log.SLogUtils
import com.vallaria.yoyobase.utils.ext.empty
import com.vallaria.yoyobase.utils.ext.getOrDefault
import com.vallaria.yoyobase.utils.ext.invalid

import java.util.Date

class LiteInstanceMapRule {
    /**
     * Set from the version fetched on the last init attempt, before the handle is known, so it can
     * be non-null even when init fails.
     */
    var versionBean: YYVersionBean? = null

    /**
     * Returns the new handle only when this call creates it. If mHandle is already positive,
     * initialization is skipped and Int.invalid() is returned as a Long, not the existing handle.
     */
    fun createLiteEngine(): Long {
        SLogUtils.i("推荐算法开始初始化")
        if (mHandle <= 0L) {
            // Without a version no mode can be chosen, so init aborts before the native engine is
            // touched.
            val version = LiteInstanceCommon.instance.getYYVersion() ?: return Int.invalid().toLong()
            versionBean = version
            val bean = MapInitParamBean()
            // The engine mode is chosen from the version's ext field
            val type = when(versionBean?.ext?:""){
                "master"->{ RecogFeatureModeType.FRESH.type }
                "general"->{ RecogFeatureModeType.GENERAL.type }
                "snack"->{ RecogFeatureModeType.SNACK.type }
                else->{ Int.invalid() }
            }
            bean.mode = type
            bean.workPath = PathConstant.pathSku
            SLogUtils.i("推荐算法MapInitParamBean workPath : ${GsonUtils.getGson().toJson(bean)}   ext : ${versionBean?.ext?:""}")
            SLogUtils.i("推荐算法MapInitParamBean mode:${versionBean?.minor.getOrDefault(0)}")
            val handle = LiteEngineMapRule.initMapEngine(bean)
            SLogUtils.i("推荐算法生鲜Handle:$handle")
            // A non-positive handle leaves mHandle at 0, so every other method stays a no-op and
            // the call falls through to the invalid return.
            if(handle > 0) {
                mHandle = handle
                SLogUtils.i("推荐算法初始化成功，mHandle：$mHandle")
                return handle
            }
        }
        // getVersion queries the native layer directly and needs no handle, so this log works even
        // after a failed init.
        SLogUtils.i("推荐算法初始化结束，handle：$mHandle, version: ${getVersion()?.toString()}")
        return Int.invalid().toLong()
    }

    fun getMapGetSkuOutput(recogOutput:RecogOutputBean):MapSkuOutBean?{
        if(mHandle <= 0){
            SLogUtils.i("推荐 mHandle is $mHandle")
            return null
        }
        val skuOutBean = MapSkuOutBean()
        // Mutates the caller's bean, stamping it with the current epoch milliseconds before it
        // goes to native code.
        recogOutput.callTime = Date().time
        // The native call fills skuOutBean in place. The bean is handed back only when status is
        // 0, so a partly filled result is never returned.
        val status = LiteEngineMapRule.getMapGetSkuOutput(mHandle,recogOutput,skuOutBean)
        SLogUtils.i("status:$status")
        return if(status == 0){
            skuOutBean
        }else{
            null
        }
    }

    fun updateMapSkuSync() {
        if(mHandle <= 0){
            SLogUtils.i("推荐 mHandle is ${mHandle}")
            return
        }
        // The sync status is only logged and never returned, so callers cannot tell whether the
        // sync succeeded.
        val status = LiteEngineMapRule.updateMapSkuSync(
            mHandle,
            MapSkuSyncModeType.NORMAL.type
        )
        if (status == 0) {
            SLogUtils.i("数据同步成功")
        } else {
            SLogUtils.i("数据同步失败：status：$status")
        }
    }

    /**
     * Works without an initialized engine. The native layer fills the fresh bean, and a non-zero
     * status yields null.
     */
    fun getVersion():YYVersionBean?{
        val bean = YYVersionBean()
        val status = LiteEngineMapRule.getRecogVersion(bean)
        return if(status == 0){
            bean
        }else{
            null
        }
    }

    fun releaseLiteEngine(){
        if(mHandle <= 0){
            SLogUtils.i("推荐 mHandle is ${mHandle}")
            return
        }
        SLogUtils.i("反初始化识别So")
        LiteEngineMapRule.unInitMapEngine(mHandle)
        // Resetting to 0 turns the guarded methods back into no-ops and lets createLiteEngine
        // initialize again.
        mHandle = 0
    }

    fun setMapSkuPush(infoBean:SkuInfoBean){
        if(mHandle <= 0){
            SLogUtils.i("推荐 mHandle is ${mHandle}")
            return
        }
        val status = LiteEngineMapRule.setMapSkuPush(mHandle,infoBean)
        // A failed push is only logged, not reported to the caller.
        if(status != 0){
            Log.i("LiteInstanceMapRule", "数据push失败")
        }
    }

    fun mapSetParam(index: Int,valParam: Int):Int{
        if(mHandle <= 0){
            return Int.invalid()
        }
        val bean = MapExpandParamBean().apply {
            this.index = index
            this.valParam = valParam
        }
        val status = LiteEngineMapRule.setMapSetParam(mHandle,bean)
        if(status == 0){
            SLogUtils.i("配置成功")
        }
        return status
    }

    fun updateMapSkuMark(recogID: Long, skuCode:String, mode:Int = MapMarkModeType.NORMAL_MODE.type):Int{
        if(mHandle <= 0){
            SLogUtils.i("推荐 mHandle is $mHandle")
            return Int.invalid()
        }
        val bean = MapMarkInfoBean()
        bean.recogId = recogID
        bean.mode = mode
        bean.skuCode = skuCode
        // Stamped before the native call. The log below takes a second, later timestamp, so the
        // two differ by roughly the native call's duration.
        bean.callTime = Date().time
        val status = LiteEngineMapRule.updateMapSkuMark(mHandle,bean)
        SLogUtils.i("callTime:${Date().time}")
        if(status == 0){
            SLogUtils.i("更新成功")
        }
        return status
    }

    fun setMapDataManager(mode: Int):Int{
        SLogUtils.i("开始保存数据 1 mHandle：$mHandle")
        if(mHandle <= 0){
            SLogUtils.i("推荐初始化失败 mHandle is $mHandle")
            return Int.invalid()
        }
        SLogUtils.i("开始保存数据 2 mHandle：$mHandle")
        val bean = MapLibInfoBean()
        // MERGER and REPLACE both use pathSkuAdd and EXPORT uses pathSkuExport. Any other mode
        // still reaches the native call, with an empty path.
        bean.path = when(mode) {
            MapDataProcessModeType.MERGER.type, MapDataProcessModeType.REPLACE.type -> {
                PathConstant.pathSkuAdd
            }

            MapDataProcessModeType.EXPORT.type -> {
                PathConstant.pathSkuExport
            }

            else -> {
                String.empty()
            }
        }
        bean.mode = mode
        SLogUtils.i("保存数据中... path:${bean.path}  mode:$mode")
        val status = LiteEngineMapRule.setMapDataManager(mHandle,bean)
        SLogUtils.i("结束保存数据 mHandle：$mHandle")
        if(status == 0){
            SLogUtils.i("保存成功")
        }
        return status
    }

    fun setMapSkuManager(skuManagerInfoBean: SkuManagerInfoBean):Int{
        if(mHandle <= 0){
            SLogUtils.i("推荐 mHandle is $mHandle")
            return Int.invalid()
        }
        val status = LiteEngineMapRule.setMapSkuManager(mHandle,skuManagerInfoBean)
        if(status == 0){
            SLogUtils.i("处理成功")
        }
        return status
    }

    fun setMapSkuFeatManager(recogOutput:RecogOutputBean,infoBean: MapSkuFeatManagerInfoBean):Int{
        if(mHandle <= 0){
            SLogUtils.i("推荐 mHandle is $mHandle")
            return Int.invalid()
        }
        val status = LiteEngineMapRule.setMapSkuFeatManager(mHandle,recogOutput,infoBean)
        if(status == 0){
            SLogUtils.i("保存成功")
        }
        return status
    }

    /**
     * Because mHandle lives here, all instances of the class share one engine handle, not just
     * instance.
     */
    companion object{
        // Native engine handle; a value <= 0 means the engine is not initialized
        var mHandle:Long = 0L

        /**
         * Created eagerly when the class is first loaded, and exposed to Java as a static getter.
         */
        @JvmStatic
        val instance: LiteInstanceMapRule = LiteInstanceMapRule()
    }

}
