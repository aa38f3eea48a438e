/*
 * Carries three level icon strings, for user, charm and vip, and parcels them in that order. The
 * only constructor reads a Parcel, so instances come from Parcel data.
 */
package com.bralefen.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class LevelIconInfo implements Parcelable {
    public String user;
    public String charm;
    public String vip;
    public String charm_color;
    public String user_color;
    /**
     * Reads user, charm and vip in the same order writeToParcel writes them.
     */
    protected LevelIconInfo(Parcel in) {
        user = in.readString();
        charm = in.readString();
        vip = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(user);
        dest.writeString(charm);
        dest.writeString(vip);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<LevelIconInfo> CREATOR = new Creator<LevelIconInfo>() {
        @Override
        public LevelIconInfo createFromParcel(Parcel in) {
            return new LevelIconInfo(in);
        }

        @Override
        public LevelIconInfo[] newArray(int size) {
            return new LevelIconInfo[size];
        }
    };
}
