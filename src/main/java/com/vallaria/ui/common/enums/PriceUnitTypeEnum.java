package com.vallaria.ui.common.enums;

public enum PriceUnitTypeEnum {
    /** priced per kilogram */
    Weight(0),
    /** priced per piece */
    Piece(1);

    private int code;

    private PriceUnitTypeEnum(int _nCode) {
        this.code = _nCode;
    }

    public int getCode() {
        return code;
    }

    public static PriceUnitTypeEnum getPriceUnitType(int code) {
        return code == Weight.code ? Weight : Piece;
    }

    /**
     * Returns the numeric code, which data.txt stores and reads back.
     */
    @Override
    public String toString() {
        return String.valueOf(this.code);
    }
}
