/*
 * Parcels a SKU's code and name. The constructor reads the two strings in the same order
 * writeToParcel writes them. MapSkuOutBean rebuilds its lists through CREATOR.
 */
package com.norroro.engine.rulebean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A SKU as the map-rule engine knows it: code (= plu) and name.
 */
public class Sku implements Parcelable {
    public String skuCode;
    public String skuName;

    public Sku() {
    }

    protected Sku(Parcel in) {
        // The order is code first, then name. If the order were changed on only one side, the two
        // values would be swapped.
        skuCode = in.readString();
        skuName = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(skuCode);
        dest.writeString(skuName);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<Sku> CREATOR = new Creator<Sku>() {
        @Override
        public Sku createFromParcel(Parcel in) {
            return new Sku(in);
        }

        @Override
        public Sku[] newArray(int size) {
            return new Sku[size];
        }
    };
}
