package com.bralefen.live.layout.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One entry of a party room's ranking, as a room message carries it under "rank" (read with Gson).
 * (Written from another list with only what the room chat beans need.)
 */
public class PRoomUseRankBean implements Parcelable {

    public PRoomUseRankBean() {
    }

    protected PRoomUseRankBean(Parcel in) {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
    }

    public static final Creator<PRoomUseRankBean> CREATOR = new Creator<PRoomUseRankBean>() {
        @Override
        public PRoomUseRankBean createFromParcel(Parcel source) {
            return new PRoomUseRankBean(source);
        }

        @Override
        public PRoomUseRankBean[] newArray(int size) {
            return new PRoomUseRankBean[size];
        }
    };
}
