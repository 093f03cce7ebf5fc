package com.norroro.engine.rulebean;

/**
 * One SKU pushed to the map-rule engine with its lock (1 locked) and sale (1 on sale) flags.
 */
public class SkuInfoBean {
    public int lockTag;
    public int saleTag;
    public Sku sku;
}
