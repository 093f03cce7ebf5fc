/*
 * Carries one recognition's float array across process boundaries as a Parcelable. The Parcel
 * constructor reads back exactly what writeToParcel writes, and CREATOR rebuilds instances.
 * RecogOutputBean's vecFeat uses CREATOR.
 */
package com.norroro.engine.combean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One feature vector of a recognition.
 */
public class RecogFeatBean implements Parcelable {
    public float[] data;

    public RecogFeatBean() {
    }

    protected RecogFeatBean(Parcel in) {
        // createFloatArray reads the length that writeFloatArray wrote, so a null array comes back
        // as null.
        data = in.createFloatArray();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeFloatArray(data);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<RecogFeatBean> CREATOR = new Creator<RecogFeatBean>() {
        @Override
        public RecogFeatBean createFromParcel(Parcel in) {
            return new RecogFeatBean(in);
        }

        @Override
        public RecogFeatBean[] newArray(int size) {
            return new RecogFeatBean[size];
        }
    };
}
