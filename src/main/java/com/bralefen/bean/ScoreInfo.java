package com.bralefen.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A user's score badge; AuchorBean shows its icon when the icon is set.
 */
public class ScoreInfo implements Parcelable {

    public String icon;

    public ScoreInfo() {
    }

    protected ScoreInfo(Parcel in) {
        this.icon = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.icon);
    }

    public static final Creator<ScoreInfo> CREATOR = new Creator<ScoreInfo>() {
        @Override
        public ScoreInfo createFromParcel(Parcel source) {
            return new ScoreInfo(source);
        }

        @Override
        public ScoreInfo[] newArray(int size) {
            return new ScoreInfo[size];
        }
    };
}
