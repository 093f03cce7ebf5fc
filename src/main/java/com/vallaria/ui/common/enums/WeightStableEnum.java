/*
 * The weight reading's two states: still changing, or settled.
 */
package com.vallaria.ui.common.enums;

/**
 * 重量是否稳定
 */
public enum WeightStableEnum {
    WeightNotStable,
    WeightStable
}
