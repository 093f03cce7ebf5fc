/*
 * Names two data transfer modes with integer codes, and toString prints the code, so DemoData
 * becomes "2".
 */
package com.vallaria.ui.common.enums;

/**
 * 传输数据的方式
 */

public enum TransDataTypeEnum {

    DemoData(2),
    NormalData(1);

    private int code;

    private TransDataTypeEnum(int _nCode) {
        this.code = _nCode;
    }

    public int getCode() {
        return code;
    }

    /**
     * Changes the single shared constant, so every later reader sees the new code.
     */
    public void setCode(int nCode) {
        this.code = nCode;
    }

    @Override
    public String toString() {
        return String.valueOf(this.code);
    }
}
