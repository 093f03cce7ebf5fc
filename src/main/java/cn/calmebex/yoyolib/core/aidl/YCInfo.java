package cn.calmebex.yoyolib.core.aidl;

/**
 * One yoyo code of a recognition with its score (logged as predict_all).
 */
public class YCInfo {
    public String yoyo_code;
    public double absolute_score;
}
