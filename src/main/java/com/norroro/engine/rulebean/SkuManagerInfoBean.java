package com.norroro.engine.rulebean;

/**
 * SKU management request: mode (a MapSkuManagerModeType) and the SKUs it applies to.
 */
public class SkuManagerInfoBean {
    public int mode;
    public int skuListSize;
    public SkuInfoBean[] skuList;
}
