package com.vallaria.ui.common.enums;

/**
 * The SDK's screens the host can open.
 */
public enum YoYoActivityTagEnum {
    SETTING,
    STUDY,
    MANAGER
}
