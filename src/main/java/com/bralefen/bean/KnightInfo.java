package com.bralefen.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A user's knight-group membership, kept on AuchorBean.knight and carried in its parcel.
 */
public class KnightInfo implements Parcelable {

    public KnightInfo() {
    }

    protected KnightInfo(Parcel in) {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
    }

    public static final Creator<KnightInfo> CREATOR = new Creator<KnightInfo>() {
        @Override
        public KnightInfo createFromParcel(Parcel source) {
            return new KnightInfo(source);
        }

        @Override
        public KnightInfo[] newArray(int size) {
            return new KnightInfo[size];
        }
    };
}
