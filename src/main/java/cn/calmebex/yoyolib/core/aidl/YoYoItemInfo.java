/*
 * Carries one item's fields between processes as a Parcelable. The Parcel constructor reads in
 * exactly the order writeToParcel writes: five strings, price, unit code, type, lock, on, then one
 * byte for isCheck. Adding or moving a field therefore means changing both methods at the same
 * position. isSameInfo compares the transferred fields, and isSameNamePlu only plu and name.
 */
package cn.calmebex.yoyolib.core.aidl;

import android.os.Parcel;
import android.os.Parcelable;

import com.vallaria.ui.common.enums.PriceUnitTypeEnum;

import java.util.Objects;

/**
 * One PLU of the scale: what the host transfers, data.txt keeps and the map-rule engine ranks.
 */
public class YoYoItemInfo implements Parcelable {
    public String plu;
    public String itemName;
    public String itemCode;
    /** image file name under the shortcuts folder */
    public String tupian;
    public String pinyin;
    /** price in fen */
    public int unitPrice;
    public PriceUnitTypeEnum unitType;
    public int itemType;
    /** 1 locked, 0 not; any other value: not set */
    public int isLock = -1;
    /** 1 on sale, 0 off; any other value: not set */
    public int isOn = -1;
    public boolean isCheck;

    public YoYoItemInfo() {
    }

    protected YoYoItemInfo(Parcel in) {
        plu = in.readString();
        itemName = in.readString();
        itemCode = in.readString();
        tupian = in.readString();
        pinyin = in.readString();
        unitPrice = in.readInt();
        int unit = in.readInt();
        // The -1 written for a null unitType comes back as null; other codes are looked up in
        // PriceUnitTypeEnum.
        unitType = unit < 0 ? null : PriceUnitTypeEnum.getPriceUnitType(unit);
        itemType = in.readInt();
        isLock = in.readInt();
        isOn = in.readInt();
        // isCheck travels as one byte, 1 for true; any nonzero byte reads back as true.
        isCheck = in.readByte() != 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(plu);
        dest.writeString(itemName);
        dest.writeString(itemCode);
        dest.writeString(tupian);
        dest.writeString(pinyin);
        dest.writeInt(unitPrice);
        // The enum travels as its code, with -1 standing for null so the reader can tell it apart.
        dest.writeInt(unitType == null ? -1 : unitType.getCode());
        dest.writeInt(itemType);
        dest.writeInt(isLock);
        dest.writeInt(isOn);
        dest.writeByte((byte) (isCheck ? 1 : 0));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Android rebuilds items from a Parcel through this static field, for example when a list
     * crosses a binder.
     */
    public static final Creator<YoYoItemInfo> CREATOR = new Creator<YoYoItemInfo>() {
        @Override
        public YoYoItemInfo createFromParcel(Parcel in) {
            return new YoYoItemInfo(in);
        }

        @Override
        public YoYoItemInfo[] newArray(int size) {
            return new YoYoItemInfo[size];
        }
    };

    public String getPlu() {
        return plu;
    }

    public String getItemName() {
        return itemName;
    }

    public int getIsLock() {
        return isLock;
    }

    public void setIsLock(int isLock) {
        this.isLock = isLock;
    }

    public int getIsOn() {
        return isOn;
    }

    public void setIsOn(int isOn) {
        this.isOn = isOn;
    }

    public void setTupian(String tupian) {
        this.tupian = tupian;
    }

    /** Every transferred field is the same. */
    public boolean isSameInfo(YoYoItemInfo o) {
        // Leaves out pinyin and isCheck; strings compare null-safely, so two nulls match, and the
        // enum compares by identity.
        return o != null && Objects.equals(plu, o.plu) && Objects.equals(itemName, o.itemName)
                && Objects.equals(itemCode, o.itemCode) && unitPrice == o.unitPrice
                && unitType == o.unitType && itemType == o.itemType && Objects.equals(tupian, o.tupian)
                && isLock == o.isLock && isOn == o.isOn;
    }

    /** Same PLU and same name. */
    public boolean isSameNamePlu(YoYoItemInfo o) {
        return o != null && Objects.equals(plu, o.plu) && Objects.equals(itemName, o.itemName);
    }

    @Override
    public String toString() {
        return "YoYoItemInfo{plu='" + plu + "', itemName='" + itemName + "', unitPrice=" + unitPrice
                + ", unitType=" + unitType + ", isLock=" + isLock + ", isOn=" + isOn + '}';
    }
}
