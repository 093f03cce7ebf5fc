package com.vallaria.ui.bean;

import java.util.List;

import com.vallaria.ui.common.info.ItemYoyoInfo;

/**
 * Icons matched to the scale's items.
 */
public class ItemSkuIconBean {
    public List<ItemYoyoInfo> yoyoItems;
    public List<ItemSkuBean> skuItems;
}
