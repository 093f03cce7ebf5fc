package com.norroro.engine.rulebean;

/**
 * Learned-feature request: mode (a MapSkuFeatSpaceProcessModeType) and the SKUs it applies to.
 */
public class MapSkuFeatManagerInfoBean {
    public int mode;
    public int skuListSize;
    public MapSkuFeatInfo[] skuList;
}
