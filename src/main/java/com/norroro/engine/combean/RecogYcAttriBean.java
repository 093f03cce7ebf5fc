/*
 * Parcels one attribute entry: a code string followed by its float score. The Parcel constructor
 * reads the fields in the order writeToParcel writes them. RecogOutputBean uses CREATOR to rebuild
 * its vecYcAttri array.
 */
package com.norroro.engine.combean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One attribute entry of a recognition: a yoyo code and its score.
 */
public class RecogYcAttriBean implements Parcelable {
    public String ycCode;
    public float score;

    public RecogYcAttriBean() {
    }

    protected RecogYcAttriBean(Parcel in) {
        // The reads must follow the write order, string then float. If they were swapped, the
        // score's bytes would be read as the string.
        ycCode = in.readString();
        score = in.readFloat();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(ycCode);
        dest.writeFloat(score);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<RecogYcAttriBean> CREATOR = new Creator<RecogYcAttriBean>() {
        @Override
        public RecogYcAttriBean createFromParcel(Parcel in) {
            return new RecogYcAttriBean(in);
        }

        @Override
        public RecogYcAttriBean[] newArray(int size) {
            return new RecogYcAttriBean[size];
        }
    };
}
