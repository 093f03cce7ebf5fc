package com.norroro.engine.rulebean;

/**
 * A mark: recognition recogId is the SKU skuCode (mode: a MapMarkModeType).
 */
public class MapMarkInfoBean {
    public long recogId;
    public int mode;
    public String skuCode;
    public long callTime;
}
