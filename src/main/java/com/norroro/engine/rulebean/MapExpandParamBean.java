package com.norroro.engine.rulebean;

/**
 * Extended parameter: index 0 = real-time learning, valParam 1 on / 0 off.
 */
public class MapExpandParamBean {
    public int index;
    public int valParam;
}
