package com.norroro.engine.combean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One recognition: the engine fills recogID; the caller attaches the attribute and feature arrays
 * (nullable elements) after status 0 and stamps callTime before asking the map-rule engine.
 */
public class RecogOutputBean implements Parcelable {
    /** key of this recognition for recogGetImage and the map-rule marks */
    public long recogID;
    public RecogYcAttriBean[] vecYcAttri;
    public RecogFeatBean[] vecFeat;
    public long callTime;

    public RecogOutputBean() {
    }

    protected RecogOutputBean(Parcel in) {
        recogID = in.readLong();
        vecYcAttri = in.createTypedArray(RecogYcAttriBean.CREATOR);
        vecFeat = in.createTypedArray(RecogFeatBean.CREATOR);
        callTime = in.readLong();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(recogID);
        dest.writeTypedArray(vecYcAttri, flags);
        dest.writeTypedArray(vecFeat, flags);
        dest.writeLong(callTime);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<RecogOutputBean> CREATOR = new Creator<RecogOutputBean>() {
        @Override
        public RecogOutputBean createFromParcel(Parcel in) {
            return new RecogOutputBean(in);
        }

        @Override
        public RecogOutputBean[] newArray(int size) {
            return new RecogOutputBean[size];
        }
    };

    public long getRecogID() {
        return recogID;
    }
}
