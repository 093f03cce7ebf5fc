/*
 * Declares the native entry points of the recognition engine and loads the native libraries that
 * implement them when the class is first initialised. The static block picks one of two library
 * sets, MNN-based or RKNN-based. It loads that set either by absolute path from the app's private
 * lib directory or by name from the packaged libraries. The native methods share an engine handle:
 * recogEngineInit returns it, with 0 meaning failure, the other calls take it as engineAddress,
 * and recogEngineUninit uninitialises it.
 */
package com.norroro.engine;

import android.annotation.SuppressLint;
import android.content.Context;

import cn.calmebex.yoyolib.utils.DeviceUtil;

import com.norroro.engine.combean.RecogFeatBean;
import com.norroro.engine.combean.RecogImageBean;
import com.norroro.engine.combean.RecogInitParamBean;
import com.norroro.engine.combean.RecogMatBean;
import com.norroro.engine.combean.RecogOutputBean;
import com.norroro.engine.combean.RecogRegionCropBean;
import com.norroro.engine.combean.RecogYcAttriBean;
import com.norroro.engine.combean.YYVersionBean;
import com.vallaria.yoyobase.App;
import com.vallaria.yoyobase.log.LogExtKt;
import com.vallaria.yoyodata.utils.ScBaseConfig;

import java.io.File;

/**
 * 用户请勿调用
 */
@SuppressLint("UnsafeDynamicallyLoadedCode")
class LiteEngineCommon {
    static {
        // This directory is used only on the dynamic path, where System.load needs absolute file
        // paths, so each library file name is appended to it.
        File ld = App.INSTANCE.getDir("lib", Context.MODE_PRIVATE);
        // A missing or unloadable file throws UnsatisfiedLinkError out of this static block, so
        // the class fails to initialise and none of its native methods can be called.
        if (ScBaseConfig.INSTANCE.isLoadSoDynamically()) {
            LogExtKt.logI("settingType:LiteEngineCommon 动态加载识别so isLoadSoDynamically:" + ScBaseConfig.INSTANCE.isLoadSoDynamically()+"\n路径："+ld.getAbsolutePath());
            if (ScBaseConfig.INSTANCE.isOnlyLoad3288()) {
                // Each runtime library is loaded before the library that links against it, so it
                // is already in the process when the engine library is loaded.
                System.load(ld.getAbsolutePath() + "/libMNN.so");
                System.load(ld.getAbsolutePath() + "/libandroid_mnn.so");
                System.load(ld.getAbsolutePath() + "/libliteenginecommon.so");
            } else {
                // Unless isOnlyLoad3288 forces the MNN set, only a DeviceUtil.getSystem() value of
                // "3568" selects the RKNN set; any other value, null included, falls back to MNN.
                if ("3568".equals(DeviceUtil.getSystem())) {
                    System.load(ld.getAbsolutePath() + "/librknnrt.so");
                    System.load(ld.getAbsolutePath() + "/libandroid_rknn.so");
                    System.load(ld.getAbsolutePath() + "/libliteenginecommonRknn.so");
                } else {
                    System.load(ld.getAbsolutePath() + "/libMNN.so");
                    System.load(ld.getAbsolutePath() + "/libandroid_mnn.so");
                    System.load(ld.getAbsolutePath() + "/libliteenginecommon.so");
                }
            }

        } else {
            // On this path each library is found by name in the app's native library directory,
            // without the lib prefix and .so suffix.
            LogExtKt.logI("settingType:LiteEngineCommon 静态加载识别so    isLoadSoDynamically:" + ScBaseConfig.INSTANCE.isLoadSoDynamically());
            if (ScBaseConfig.INSTANCE.isOnlyLoad3288()) {
                System.loadLibrary("MNN");
                System.loadLibrary("android_mnn");
                System.loadLibrary("liteenginecommon");
            }else{
                // The same device check as the dynamic path, so both loading modes pick the same
                // library set for a given configuration and device.
                if ("3568".equals(DeviceUtil.getSystem())) {
                    System.loadLibrary("rknnrt");
                    System.loadLibrary("android_rknn");
                    System.loadLibrary("liteenginecommonRknn");
                } else {
                    System.loadLibrary("MNN");
                    System.loadLibrary("android_mnn");
                    System.loadLibrary("liteenginecommon");
                }
            }
        }
    }

    /**
     * @param versionBean YYSDKVersionBean
     * @return 错误码
     */
    protected native static int recogVersion(YYVersionBean versionBean);

    /**
     * @param initParamBean 识别配置参数
     * @return 引擎对象, 值为0表示失败
     */
    protected native static long recogEngineInit(RecogInitParamBean initParamBean);

    /**
     * @param engineAddress 引擎对象
     * @return 错误码
     */
    protected native static int recogEngineUninit(long engineAddress);

    /**
     * @param engineAddress 引擎对象
     * @param imageBean 输入mat图像
     * @param regionBean 用于抠图的结构体
     * @param outputBean 输入识别结果
     * @param snapAttris 输入商详图像的属性结构
     * @param outputFeats 特征向量, 需要自行分配内存，并和检测框的数量保持一致
     * @return 错误码
     */
    protected native static int recogProcess(long engineAddress, RecogMatBean imageBean, RecogRegionCropBean regionBean, RecogOutputBean outputBean, RecogYcAttriBean[] snapAttris, RecogFeatBean[] outputFeats);

    /**
     * @param engineAddress 引擎对象
     * @param imgaddress 输入内存地址
     * @param imageOutBean 输出Mat图像
     * @return 错误码
     */
    protected native static int recogGetImage(long engineAddress, long imgaddress, RecogImageBean imageOutBean);

    /**
     * @param engineAddress 引擎对象
     * @param initParam 识别配置参数
     * @return 错误码
     */
    protected native static int  recogSetParam(long engineAddress, int initParam);


}
