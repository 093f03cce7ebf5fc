package com.norroro.engine.rulebean;

/**
 * Learned-data request: mode (a MapDataProcessModeType code) and the directory it reads or writes.
 */
public class MapLibInfoBean {
    public String path;
    public int mode;
}
