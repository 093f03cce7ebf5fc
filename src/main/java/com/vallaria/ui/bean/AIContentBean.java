package com.vallaria.ui.bean;

/**
 * One ranked SKU of a recognition.
 */
public class AIContentBean {
    public String sku_code;
    public String name;
}
