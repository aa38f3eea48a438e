package com.bralefen.bean;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

/**
 * The feature switches of a live feed ("func"), read by Gson.
 */
public class FeedFuncSwitchInfo implements Parcelable {

    public boolean record_video;

    public FeedFuncSwitchInfo() {
    }

    protected FeedFuncSwitchInfo(Parcel in) {
        this.record_video = in.readByte() != 0;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeByte(this.record_video ? (byte) 1 : (byte) 0);
    }

    public static final Creator<FeedFuncSwitchInfo> CREATOR = new Creator<FeedFuncSwitchInfo>() {
        @Override
        public FeedFuncSwitchInfo createFromParcel(Parcel source) {
            return new FeedFuncSwitchInfo(source);
        }

        @Override
        public FeedFuncSwitchInfo[] newArray(int size) {
            return new FeedFuncSwitchInfo[size];
        }
    };
}
