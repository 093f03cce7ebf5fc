/*
 * Parcels the ranked SKU list as one typed array. writeToParcel writes each Sku through its own
 * writeToParcel. The constructor rebuilds the list through Sku.CREATOR, so the rank order survives
 * the trip.
 */
package com.norroro.engine.rulebean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The SKUs the map-rule engine ranks for one recognition, best first.
 */
public class MapSkuOutBean implements Parcelable {
    public Sku[] skuList;

    public MapSkuOutBean() {
    }

    protected MapSkuOutBean(Parcel in) {
        // createTypedArray restores a null list as null, and keeps null elements as nulls in their
        // original positions.
        skuList = in.createTypedArray(Sku.CREATOR);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeTypedArray(skuList, flags);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<MapSkuOutBean> CREATOR = new Creator<MapSkuOutBean>() {
        @Override
        public MapSkuOutBean createFromParcel(Parcel in) {
            return new MapSkuOutBean(in);
        }

        @Override
        public MapSkuOutBean[] newArray(int size) {
            return new MapSkuOutBean[size];
        }
    };
}
