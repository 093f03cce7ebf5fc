package com.vallaria.ui.common.info;

/**
 * A recognition code's icon entry in an icon match (ItemSkuIconBean.yoyoItems).
 */
public class ItemYoyoInfo {
}
