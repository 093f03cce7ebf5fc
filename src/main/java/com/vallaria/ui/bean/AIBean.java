package com.vallaria.ui.bean;

import java.util.List;

import cn.calmebex.yoyolib.core.aidl.YCInfo;
import cn.calmebex.yoyolib.core.aidl.YoYoItemInfo;
import com.norroro.engine.combean.RecogOutputBean;

/**
 * A recognition result: the engine's output, its recognition codes (yoyo_list), the ranked SKUs
 * (items) and those of them found in the dictionary (itemList), and the saved image.
 */
public class AIBean {
    public int retry_code;
    public String image_md5;
    public List<YCInfo> yoyo_list;
    public List<AIContentBean> items;
    public List<YoYoItemInfo> itemList;
    public RecogOutputBean output;
    public String filePath;
}
