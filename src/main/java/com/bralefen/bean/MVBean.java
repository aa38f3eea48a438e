package com.bralefen.bean;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

/**
 * The music video a video feed was made to: its title and the id of the feed it points at.
 */
public class MVBean implements Parcelable {

    public String relateid;
    public String music_title;
    public String music_singer;
    public String cover;

    public MVBean() {
    }

    /**
     * Null for a missing object; missing keys read as org.json defaults ("", 0, false).
     */
    public static MVBean fromJSON(JSONObject json) {
        if (json == null) {
            return null;
        }
        MVBean bean = new MVBean();
        bean.relateid = json.optString("relateid");
        bean.music_title = json.optString("music_title");
        bean.music_singer = json.optString("music_singer");
        bean.cover = json.optString("cover");
        return bean;
    }

    protected MVBean(Parcel in) {
        this.relateid = in.readString();
        this.music_title = in.readString();
        this.music_singer = in.readString();
        this.cover = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.relateid);
        dest.writeString(this.music_title);
        dest.writeString(this.music_singer);
        dest.writeString(this.cover);
    }

    public static final Creator<MVBean> CREATOR = new Creator<MVBean>() {
        @Override
        public MVBean createFromParcel(Parcel source) {
            return new MVBean(source);
        }

        @Override
        public MVBean[] newArray(int size) {
            return new MVBean[size];
        }
    };
}
