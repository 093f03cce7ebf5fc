package com.vallaria.ui.common.enums;

/**
 * 识别方式
 */
public enum RecognitionModelEnum {
    /** recognise at once, whatever the weight */
    Forcibly,
    /** recognise when the weight asks for it (see WeightStableEnum) */
    Normal
}
