package com.prinono.zego.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The star-player entry of a room's configuration (LiveRoomConfigBean.star_player). The room
 * configuration carries it through a Parcel; nothing reads fields of it, so it holds none.
 */
public class Star_player implements Parcelable {

    public Star_player() {
    }

    protected Star_player(Parcel in) {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
    }

    public static final Creator<Star_player> CREATOR = new Creator<Star_player>() {
        @Override
        public Star_player createFromParcel(Parcel source) {
            return new Star_player(source);
        }

        @Override
        public Star_player[] newArray(int size) {
            return new Star_player[size];
        }
    };
}
