package com.bralefen.bean;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

/**
 * One recorded video of a replay feed.
 */
public class VideoBean implements Parcelable {

    public String url;
    public String cover;
    public long duration;
    public int width;
    public int height;

    public VideoBean() {
    }

    /**
     * Null for a missing object; missing keys read as org.json defaults ("", 0, false).
     */
    public static VideoBean fromJSON(JSONObject json) {
        if (json == null) {
            return null;
        }
        VideoBean bean = new VideoBean();
        bean.url = json.optString("url");
        bean.cover = json.optString("cover");
        bean.duration = json.optLong("duration");
        bean.width = json.optInt("width");
        bean.height = json.optInt("height");
        return bean;
    }

    protected VideoBean(Parcel in) {
        this.url = in.readString();
        this.cover = in.readString();
        this.duration = in.readLong();
        this.width = in.readInt();
        this.height = in.readInt();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.url);
        dest.writeString(this.cover);
        dest.writeLong(this.duration);
        dest.writeInt(this.width);
        dest.writeInt(this.height);
    }

    public static final Creator<VideoBean> CREATOR = new Creator<VideoBean>() {
        @Override
        public VideoBean createFromParcel(Parcel source) {
            return new VideoBean(source);
        }

        @Override
        public VideoBean[] newArray(int size) {
            return new VideoBean[size];
        }
    };
}
