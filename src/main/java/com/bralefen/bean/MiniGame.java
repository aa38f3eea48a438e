package com.bralefen.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A mini game shown on a user's profile (AuchorBean.minigames).
 */
public class MiniGame implements Parcelable {

    public MiniGame() {
    }

    protected MiniGame(Parcel in) {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
    }

    public static final Creator<MiniGame> CREATOR = new Creator<MiniGame>() {
        @Override
        public MiniGame createFromParcel(Parcel source) {
            return new MiniGame(source);
        }

        @Override
        public MiniGame[] newArray(int size) {
            return new MiniGame[size];
        }
    };
}
