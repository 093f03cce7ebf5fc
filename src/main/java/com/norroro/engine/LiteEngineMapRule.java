package com.norroro.engine;

import android.annotation.SuppressLint;
import android.content.Context;

import com.norroro.engine.combean.RecogOutputBean;
import com.norroro.engine.combean.YYVersionBean;
import com.norroro.engine.rulebean.MapExpandParamBean;
import com.norroro.engine.rulebean.MapInitParamBean;
import com.norroro.engine.rulebean.MapLibInfoBean;
import com.norroro.engine.rulebean.MapMarkInfoBean;
import com.norroro.engine.rulebean.MapSkuFeatManagerInfoBean;
import com.norroro.engine.rulebean.MapSkuOutBean;
import com.norroro.engine.rulebean.SkuInfoBean;
import com.norroro.engine.rulebean.SkuManagerInfoBean;
import com.vallaria.yoyobase.App;
import com.vallaria.yoyobase.log.LogExtKt;
import com.vallaria.yoyodata.utils.ScBaseConfig;

import java.io.File;

/**
 * 用户请勿调用
 */
@SuppressLint("UnsafeDynamicallyLoadedCode")
class LiteEngineMapRule {
    static {
        // Uses the same private directory as the recognition libraries and runs once, when the
        // class is first initialized. If a load fails, class initialization fails and no native
        // method here can be used.
        File ld = App.INSTANCE.getDir("lib", Context.MODE_PRIVATE);
        // Unlike the recognition libraries, there is no per-chip choice here: the same two
        // libraries load on every device.
        if (ScBaseConfig.INSTANCE.isLoadSoDynamically()) {
            // Logs only the flag, not the directory path.
            LogExtKt.logI("settingType:LiteEngineMapRule 动态加载推荐so    isLoadSoDynamically:" + ScBaseConfig.INSTANCE.isLoadSoDynamically());
            // maprule loads before the JNI wrapper so the wrapper's dependency is already present.
            // Swapping the two can fail to link.
            System.load(ld.getAbsolutePath() + "/libmaprule.so");
            System.load(ld.getAbsolutePath() + "/libliteenginemaprule.so");
        } else {
            LogExtKt.logI("settingType:LiteEngineMapRule 静态加载推荐so    isLoadSoDynamically:" + ScBaseConfig.INSTANCE.isLoadSoDynamically());
            // Bare names, without the lib prefix or .so suffix, resolved from the app's native
            // library directory.
            System.loadLibrary("maprule");
            System.loadLibrary("liteenginemaprule");
        }
    }

    /**
     * @param versionBean YYSDKVersionBean
     * @return 错误码
     */
    protected native static int getRecogVersion(YYVersionBean versionBean);

    /**
     * 引擎总初始化
     *
     * @param initParamBean 初始化参数
     * @return 引擎对象
     */
    protected native static long initMapEngine(MapInitParamBean initParamBean);

    /**
     * 引擎总反初始化
     *
     * @param engineAddress 引擎对象
     * @return 错误码
     */
    protected native static int unInitMapEngine(long engineAddress);


    /**
     * 传入基础商品信息
     *
     * @param engineAddress 引擎对象
     * @param skuInfoBean   商品信息
     * @return 错误码
     */
    protected native static int setMapSkuPush(long engineAddress, SkuInfoBean skuInfoBean);

    /**
     * 开启或停止同步更新特征库
     *
     * @param engineAddress 引擎对象
     * @param type          0: 停止同步, 1: 开启同步
     * @return 错误码
     */
    protected native static int updateMapSkuSync(long engineAddress, int type);

    /**
     * 获取识别或推荐结果
     *
     * @param engineAddress 引擎对象
     * @param recogOutput   识别结果
     * @param skuOutput     输出的推荐商品列表，供调用结束后关闭时销毁内存
     * @return 错误码
     */
    protected native static int getMapGetSkuOutput(long engineAddress, RecogOutputBean recogOutput, MapSkuOutBean skuOutput);


    /**
     * 单独更新商品的信息
     *
     * @param engineAddress 引擎对象
     * @param markInfoBean  需要更新的信息
     * @return 错误码
     */
    protected native static int updateMapSkuMark(long engineAddress, MapMarkInfoBean markInfoBean);

    /**
     * 跨摄像头商品管理
     *
     * @param engineAddress  引擎对象
     * @param managerInfoBean 管理信息
     * @return 错误码
     */
    protected native static int setMapSkuManager(long engineAddress, SkuManagerInfoBean managerInfoBean);


    /**
     * 跨摄像头商品管理
     *
     * @param engineAddress  引擎对象
     * @param recogOutputBean 推荐id
     * @param skuFeatManagerBean 管理信息
     * @return 错误码
     */
    protected native static int setMapSkuFeatManager(long engineAddress, RecogOutputBean recogOutputBean,MapSkuFeatManagerInfoBean skuFeatManagerBean);

    /**
     * 数据管理
     *
     * @param engineAddress   引擎对象
     * @param libManagerInfoBean 管理信息
     * @return 错误码
     */
    protected native static int setMapDataManager(long engineAddress, MapLibInfoBean libManagerInfoBean);


    /**
     * 引擎扩展参数设置
     *
     * @param engineAddress 引擎对象
     * @param expandParam   扩展参数
     * @return 错误码
     */
    protected native static int setMapSetParam(long engineAddress, MapExpandParamBean expandParam);


}
