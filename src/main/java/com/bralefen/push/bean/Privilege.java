package com.bralefen.push.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One privilege a user gains on levelling up, read with Gson from an entry of the level-up push's
 * "privilege" array.
 */
public class Privilege implements Parcelable {

    public Privilege() {
    }

    protected Privilege(Parcel in) {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
    }

    public static final Creator<Privilege> CREATOR = new Creator<Privilege>() {
        @Override
        public Privilege createFromParcel(Parcel source) {
            return new Privilege(source);
        }

        @Override
        public Privilege[] newArray(int size) {
            return new Privilege[size];
        }
    };
}
