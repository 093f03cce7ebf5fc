package com.norroro.engine.rulebean;

/**
 * A SKU in a learned-feature request; featLength is the length of features sent with it.
 */
public class MapSkuFeatInfo {
    public Sku sku;
    public int featLength;
}
