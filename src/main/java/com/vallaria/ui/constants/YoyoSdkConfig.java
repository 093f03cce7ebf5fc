/*
 * Holds SDK settings as mutable fields with defaults: dynamic native library loading, recognition
 * thread count, websocket port, root directory, recognition speed, minimum weight, AI match count,
 * a learning-match switch, product line and a debug flag. A caller builds it with the no-argument
 * constructor, adjusts values through setters and reads them back through getters. Apart from the
 * empty-path check in setRootPath, no setter checks its input. Only setProductLine reaches outside
 * the object, copying the value into the ScBaseConfig singleton.
 */
package com.vallaria.ui.constants;

import android.os.Environment;

import com.vallaria.yoyodata.utils.ProductLine;
import com.vallaria.yoyodata.utils.ScBaseConfig;

import java.io.File;

public class YoyoSdkConfig {
    private boolean isLoadSoDynamically = false; //是否动态加载so库

    private int sdkDistinguishThreadNum = 2;//识别线程数量 默认2个线程

    private int webServerPort = 8000; //远程连接主机端口号

    private boolean isOnlyLoad3288 = false;//是否设备只支持3288，默认不是3288

    /**
     * Computed when the object is built, with a trailing separator, so if external storage is
     * "/sdcard" the default is "/sdcard/Yoyo/sdk/" and file names can be appended directly.
     */
    private String rootPath = Environment.getExternalStorageDirectory().getPath() + File.separator + "Yoyo/sdk" + File.separator;//SDK根目录

    private int distinguishSpeed = 0;//识别速度模式 1.识别高速模式 0.识别低速模式

    private int minimumIdentificationGram = 20;//最小识别克重 默认20g

    private int aiMatchingNumber = 5;//AI匹配条数，默认5条

    private boolean  matchLearningReal = true;

    /**
     * Read from ProductLine.SDK when the object is built, but not copied into ScBaseConfig until
     * setProductLine is called.
     */
    private int productLine = ProductLine.SDK.INSTANCE.getLine();

    private boolean debug = false; //debug模式

    public YoyoSdkConfig() {

    }

    public boolean isLoadSoDynamically() {
        return isLoadSoDynamically;
    }

    public void setLoadSoDynamically(boolean loadSoDynamically) {
        isLoadSoDynamically = loadSoDynamically;
    }

    public int getSdkDistinguishThreadNum() {
        return sdkDistinguishThreadNum;
    }

    public void setSdkDistinguishThreadNum(int sdkDistinguishThreadNum) {
        this.sdkDistinguishThreadNum = sdkDistinguishThreadNum;
    }

    public void setRootPath(String path) {
        // An empty string keeps the previous path, and a null argument throws NullPointerException
        // because isEmpty is called on it.
        if (!path.isEmpty()) {
            this.rootPath = path;
        }
    }

    public String getRootPath() {
        return this.rootPath;
    }

    public boolean isOnlyLoad3288() {
        return isOnlyLoad3288;
    }

    public void setOnlyLoad3288(boolean onlyLoad3288) {
        isOnlyLoad3288 = onlyLoad3288;
    }

    /**
     * 设置是否高速识别模块
     * @param speed 1.识别高速模式 0.识别低速模式
     */
    public void setDistinguishSpeed(int speed) {
        this.distinguishSpeed = speed;
    }

    public int getDistinguishSpeed() {
        return this.distinguishSpeed;
    }

    /**
     * 设置最小识别克重
     * @param gram 默认20g
     */
    public void setMinimumIdentificationGram(int gram) {
        this.minimumIdentificationGram = gram;
    }

    public int getMinimumIdentificationGram() {
        return this.minimumIdentificationGram;
    }

    /**
     * 设置AI匹配条数
     * @param number 默认5条
     */
    public void setAiMatchingNumber(int number) {
        this.aiMatchingNumber = number;
    }

    public int getAiMatchingNumber() {
        return this.aiMatchingNumber;
    }

    //学习实时匹配规则开关，默认打开
    public void matchLearningRealMapRule(boolean isOpen) {
        this.matchLearningReal = isOpen;
    }

    /**
     * Reads the field that matchLearningRealMapRule sets; it is true until that method is called
     * with false.
     */
    public boolean isMatchLearningRealMapRule() {
        return this.matchLearningReal;
    }


    /**
     * 设置服务端websocket通讯端口号，默认8000
     * @param webServerPort 端口号
     */
    public void setWebServerPort(int webServerPort) {
        this.webServerPort = webServerPort;
    }

    public int getWebServerPort() {
        return webServerPort;
    }

    /**
     * 设置产品线，并同步到ScBaseConfig
     */
    public void setProductLine(int productLine) {
        this.productLine = productLine;
        ScBaseConfig.INSTANCE.setProductType(productLine);
    }

    public int getProductLine() {
        return this.productLine;
    }

    public boolean isDebug() {
        return debug;
    }

    public void setDebug(boolean debug) {
        this.debug = debug;
    }
}
