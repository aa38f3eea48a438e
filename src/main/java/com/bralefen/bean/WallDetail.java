package com.bralefen.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One picture of a user's picture wall.
 */
public class WallDetail implements Parcelable {

    public String img;

    public WallDetail() {
    }

    public WallDetail(String img) {
        this.img = img;
    }

    protected WallDetail(Parcel in) {
        this.img = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.img);
    }

    public static final Creator<WallDetail> CREATOR = new Creator<WallDetail>() {
        @Override
        public WallDetail createFromParcel(Parcel source) {
            return new WallDetail(source);
        }

        @Override
        public WallDetail[] newArray(int size) {
            return new WallDetail[size];
        }
    };
}
