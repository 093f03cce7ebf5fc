package com.vallaria.ui.common.enums;

/**
 * 传秤方式: how a transfer joins the stored items.
 */
public enum ScaleTypeEnum {
    /** the whole list */
    All,
    /** changed items only */
    Increments,
    /** remove all items */
    Clear
}
