package com.bralefen.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The fans club a user belongs to, kept on AuchorBean.clubinfo and carried in its parcel.
 */
public class Clubinfo implements Parcelable {

    public Clubinfo() {
    }

    protected Clubinfo(Parcel in) {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
    }

    public static final Creator<Clubinfo> CREATOR = new Creator<Clubinfo>() {
        @Override
        public Clubinfo createFromParcel(Parcel source) {
            return new Clubinfo(source);
        }

        @Override
        public Clubinfo[] newArray(int size) {
            return new Clubinfo[size];
        }
    };
}
