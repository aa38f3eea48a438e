package com.bralefen.bean.feed;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

/**
 * The talent video of a live feed, read by Gson from "talent_video_info".
 */
public class TalentVideoInfo implements Parcelable {

    public String video_url;
    public String cover;

    public TalentVideoInfo() {
    }

    /** The video's address (an mp4). */
    public String getMp4() {
        return video_url;
    }

    protected TalentVideoInfo(Parcel in) {
        this.video_url = in.readString();
        this.cover = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.video_url);
        dest.writeString(this.cover);
    }

    public static final Creator<TalentVideoInfo> CREATOR = new Creator<TalentVideoInfo>() {
        @Override
        public TalentVideoInfo createFromParcel(Parcel source) {
            return new TalentVideoInfo(source);
        }

        @Override
        public TalentVideoInfo[] newArray(int size) {
            return new TalentVideoInfo[size];
        }
    };
}
