package com.norroro.engine.rulebean;

/**
 * Map-rule engine init: mode (a RecogFeatureModeType) and the directory it keeps its data in.
 */
public class MapInitParamBean {
    public int mode;
    public String workPath;
}
