/*
 * Builds the request body: the serial number is set once at construction, and each list entry is
 * filled field by field through setters. Neither class has getters, so the values are read only by
 * whatever serializes the object.
 */
package com.vallaria.ui.bean.request;

import java.util.List;

/**
 * Body of POST /api/v2/sku/skusave: the device's SN and a batch of its items.
 */
public class SkuInfoRequest {
    private String sn;
    private List<SkuListBean> sku_list;

    /**
     * The list is stored as given, not copied, so entries added to it afterwards are part of the
     * request.
     */
    public SkuInfoRequest(String sn, List<SkuListBean> sku_list) {
        this.sn = sn;
        this.sku_list = sku_list;
    }

    /**
     * Declared static so entries can be created without an outer request. Fields that are never
     * set stay null or 0.
     */
    public static class SkuListBean {
        private String sku_code;
        private String sku_name;
        private int is_on;
        private int is_lock;
        /** price in fen */
        private int price;
        private int price_unit;

        public void setSku_code(String sku_code) {
            this.sku_code = sku_code;
        }

        public void setSku_name(String sku_name) {
            this.sku_name = sku_name;
        }

        public void setIs_on(int is_on) {
            this.is_on = is_on;
        }

        public void setIs_lock(int is_lock) {
            this.is_lock = is_lock;
        }

        public void setPrice(int price) {
            this.price = price;
        }

        public void setPrice_unit(int price_unit) {
            this.price_unit = price_unit;
        }
    }
}
