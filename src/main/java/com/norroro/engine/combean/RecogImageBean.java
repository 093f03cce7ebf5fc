/*
 * Parcels a recognition's JPEG bytes. writeToParcel writes the single byte array, and the Parcel
 * constructor reads it back. CREATOR lets Parcel rebuild single instances or arrays of them.
 */
package com.norroro.engine.combean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The JPEG of one recognition, filled by recogGetImage.
 */
public class RecogImageBean implements Parcelable {
    public byte[] data;

    public RecogImageBean() {
    }

    protected RecogImageBean(Parcel in) {
        // A null array written by writeByteArray is read back as null, not as an empty array.
        data = in.createByteArray();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeByteArray(data);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<RecogImageBean> CREATOR = new Creator<RecogImageBean>() {
        @Override
        public RecogImageBean createFromParcel(Parcel in) {
            return new RecogImageBean(in);
        }

        @Override
        public RecogImageBean[] newArray(int size) {
            return new RecogImageBean[size];
        }
    };
}
