package cn.calmebex.yoyolib.data.db.entity;

import android.arch.persistence.room.Entity;
import android.arch.persistence.room.PrimaryKey;

/**
 * One recognition log row (table LogMatchInfo). Timestamps are epoch seconds as text.
 * is_upload: 0 image not uploaded, 1 uploaded, negative = upload error; is_sync: 0 log not sent, 1 sent.
 */
@Entity(tableName = "LogMatchInfo")
public class LogMatchInfo {
    @PrimaryKey(autoGenerate = true)
    public int id;
    public String image_md5;
    public String filename;
    public String yoyo_code;
    public String sku_code;
    public String sku_name;
    public String md5s;
    public String his_operations;
    public String output;
    public String predict_all;
    public String predict;
    public String duration;
    public String matched_at;
    public String created_at;
    public String updated_at;
    public String selected_at;
    public String ai_version;
    public String shop_code;
    public String company_id;
    public String device_id;
    public String edge_version;
    public String predict_index;
    public String bar_code;
    public String scale_no;
    public String operator;
    public int weight;
    public int is_auto_print;
    public int choose_result_type;
    public int price_unit;
    public int is_upload;
    public int is_sync;
    public double a_top1_score;
    public double auto_print_score;
    /** money in fen, weight in grams (as CalRequestBean / AiMarkRequest) */
    public int price;
    public int sale_price;
    public int amount;
    public int sale_weight;
}
