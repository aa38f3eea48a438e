package com.bralefen.push.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * What a comment or notification push is about (the commented feed), read with Gson from the push's
 * "origin" text.
 */
public class CommenOriginBean implements Parcelable {

    public CommenOriginBean() {
    }

    protected CommenOriginBean(Parcel in) {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
    }

    public static final Creator<CommenOriginBean> CREATOR = new Creator<CommenOriginBean>() {
        @Override
        public CommenOriginBean createFromParcel(Parcel source) {
            return new CommenOriginBean(source);
        }

        @Override
        public CommenOriginBean[] newArray(int size) {
            return new CommenOriginBean[size];
        }
    };
}
