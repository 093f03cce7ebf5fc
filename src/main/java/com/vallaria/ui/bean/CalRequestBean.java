package com.vallaria.ui.bean;

import java.util.List;

/**
 * An operator's mark of a recognition, as written into its match log.
 * Money in fen, weights in grams.
 */
public class CalRequestBean {
    public String sku_id;
    public String sku_name;
    /** the recognition id, replaced by the image md5 once looked up */
    public String image_md5;
    public List<String> image_md5s;
    public String operator;
    public String scaleIp;
    public String scale_no;
    public String bar_code;
    public int choose_result_type;
    public int match_type;
    public int price_unit;
    public int price;
    public int sale_price;
    public int amount;
    public int sale_weight;
}
