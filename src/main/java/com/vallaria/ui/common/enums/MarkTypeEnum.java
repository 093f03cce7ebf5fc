/*
 * Gives each mark type a fixed integer code, and toString prints that code in decimal, so
 * TEMPITEMINFO prints "10" and MatchOut prints "2".
 */
package com.vallaria.ui.common.enums;

public enum MarkTypeEnum {
    TEMPITEMINFO(10),
    StudyModel(9),
    NO_MD5(8),
    Search(4),
    SHORT_CUT(3),
    MatchOut(2);

    private int code;

    private MarkTypeEnum(int _nCode) {
        this.code = _nCode;
    }

    public int getCode() {
        return code;
    }

    public void setCode(int nCode) {
        this.code = nCode;
    }

    @Override
    public String toString() {
        return String.valueOf(this.code);
    }
}
