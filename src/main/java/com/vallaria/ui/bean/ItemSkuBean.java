/*
 * Plain data holder: four public string fields and no behavior.
 */
package com.vallaria.ui.bean;

public class ItemSkuBean {
    public String sku_code;
    public String yoyo_code;
    public String image_url;
    public String nick_name;
}
