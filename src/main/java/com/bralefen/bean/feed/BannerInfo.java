package com.bralefen.bean.feed;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

/**
 * A hot banner (type 7).
 */
public class BannerInfo extends BaseFeed {

    public String image;
    public String target;
    public String title;

    public BannerInfo() {
        this.type = TYPE_HOT_ACTIVITY;
    }

    /**
     * The fields sit in the nested "feed" object; without it they keep their defaults.
     */
    public static BannerInfo fromJSON(JSONObject jsonObject) {
        BannerInfo feed = new BannerInfo();
        JSONObject jsonfeed = jsonObject.optJSONObject("feed");
        if (jsonfeed != null) {
            feed.image = jsonfeed.optString("image");
            feed.target = jsonfeed.optString("target");
            feed.title = jsonfeed.optString("title");
        }
        return feed;
    }

    public BannerInfo(Parcel in, int type) {
        super(in);
        this.type = type;
        this.image = in.readString();
        this.target = in.readString();
        this.title = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(this.image);
        dest.writeString(this.target);
        dest.writeString(this.title);
    }

    public static final Parcelable.Creator<BannerInfo> CREATOR = new Parcelable.Creator<BannerInfo>() {
        @Override
        public BannerInfo createFromParcel(Parcel source) {
            // The parcel starts with the type int that BaseFeed.writeToParcel writes first.
            return new BannerInfo(source, source.readInt());
        }

        @Override
        public BannerInfo[] newArray(int size) {
            return new BannerInfo[size];
        }
    };
}
