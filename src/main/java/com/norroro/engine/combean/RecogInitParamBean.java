package com.norroro.engine.combean;

import com.norroro.engine.enums.RecogFeatureModeType;
import com.norroro.engine.enums.RecogPlatformType;

/**
 * Recognition engine init parameters: the code (aiKey) the engine checks, feature mode, platform.
 */
public class RecogInitParamBean {
    public String code;
    public RecogFeatureModeType mode;
    public RecogPlatformType platform;

    public RecogInitParamBean(String code, RecogFeatureModeType mode, RecogPlatformType platform) {
        this.code = code;
        this.mode = mode;
        this.platform = platform;
    }
}
