package com.bralefen.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The treasure box of the room the user watches, read with Gson from the treasure-box push and kept
 * by TreasureBoxManager.
 */
public class TreasureBoxBean implements Parcelable {

    public TreasureBoxBean() {
    }

    protected TreasureBoxBean(Parcel in) {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
    }

    public static final Creator<TreasureBoxBean> CREATOR = new Creator<TreasureBoxBean>() {
        @Override
        public TreasureBoxBean createFromParcel(Parcel source) {
            return new TreasureBoxBean(source);
        }

        @Override
        public TreasureBoxBean[] newArray(int size) {
            return new TreasureBoxBean[size];
        }
    };
}
