package com.bralefen.bean;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

/**
 * The song a feed was published with, read by Gson from "songInfo".
 */
public class SongInfo implements Parcelable {

    public String songid;
    public String name;
    public String singer;

    public SongInfo() {
    }

    protected SongInfo(Parcel in) {
        this.songid = in.readString();
        this.name = in.readString();
        this.singer = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.songid);
        dest.writeString(this.name);
        dest.writeString(this.singer);
    }

    public static final Creator<SongInfo> CREATOR = new Creator<SongInfo>() {
        @Override
        public SongInfo createFromParcel(Parcel source) {
            return new SongInfo(source);
        }

        @Override
        public SongInfo[] newArray(int size) {
            return new SongInfo[size];
        }
    };
}
