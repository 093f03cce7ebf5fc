package cn.calmebex.yoyolib.libs.enums;

/**
 * 学习数据处理方式. The code crosses AIDL to the map-rule engine, which reads it as the matching
 * com.norroro.engine.enums.MapDataProcessModeType (same order, same values 0..3).
 */
public enum SetStudyModeType {
    /** 融合数据: merge skupath/add into the library */
    MERGER(0),
    /** 替换数据: replace the library by skupath/add */
    REPLACE(1),
    /** 导出数据: write the library into skupath/export */
    EXPORT(2),
    /** 保存数据: persist the library under the work path */
    SAVE(3);

    private int code;

    private SetStudyModeType(int _nCode) {
        this.code = _nCode;
    }

    public int getCode() {
        return code;
    }
}
