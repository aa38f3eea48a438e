package com.bralefen.live.layout.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The H5 game of a party room, as a room message carries it: the action and, under "data", the
 * game and its details (each read with Gson). Only the action is parcelled.
 * (Written from another list with only what the room chat beans need.)
 */
public class PRommH5GameBean implements Parcelable {
    public String action;
    public GameBean game;
    public Detail detail;

    /** The game being played. */
    public static class GameBean {
    }

    /** Details of the game's current round. */
    public static class Detail {
        /** The game's icon, shown on the seats while it is played. */
        public String icon;
    }

    public PRommH5GameBean() {
    }

    protected PRommH5GameBean(Parcel in) {
        action = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(action);
    }

    public static final Creator<PRommH5GameBean> CREATOR = new Creator<PRommH5GameBean>() {
        @Override
        public PRommH5GameBean createFromParcel(Parcel source) {
            return new PRommH5GameBean(source);
        }

        @Override
        public PRommH5GameBean[] newArray(int size) {
            return new PRommH5GameBean[size];
        }
    };
}
