package com.bralefen.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.bralefen.bean.feed.BaseFeed;

import org.json.JSONObject;

/**
 * An advertising or recommendation banner in the feed list (type 13).
 */
public class ActivityBannerFeed extends BaseFeed {

    public String image;
    public String target;
    public String title;
    public int width;
    public int height;

    public ActivityBannerFeed() {
        this.type = TYPE_ACTIVITY_BANNER;
    }

    /**
     * The fields sit in the nested "feed" object; without it they keep their defaults.
     */
    public static ActivityBannerFeed fromJSON(JSONObject jsonObject) {
        ActivityBannerFeed feed = new ActivityBannerFeed();
        JSONObject jsonfeed = jsonObject.optJSONObject("feed");
        if (jsonfeed != null) {
            feed.image = jsonfeed.optString("image");
            feed.target = jsonfeed.optString("target");
            feed.title = jsonfeed.optString("title");
            feed.width = jsonfeed.optInt("width");
            feed.height = jsonfeed.optInt("height");
        }
        return feed;
    }

    public ActivityBannerFeed(Parcel in, int type) {
        super(in);
        this.type = type;
        this.image = in.readString();
        this.target = in.readString();
        this.title = in.readString();
        this.width = in.readInt();
        this.height = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(this.image);
        dest.writeString(this.target);
        dest.writeString(this.title);
        dest.writeInt(this.width);
        dest.writeInt(this.height);
    }

    public static final Parcelable.Creator<ActivityBannerFeed> CREATOR = new Parcelable.Creator<ActivityBannerFeed>() {
        @Override
        public ActivityBannerFeed createFromParcel(Parcel source) {
            // The parcel starts with the type int that BaseFeed.writeToParcel writes first.
            return new ActivityBannerFeed(source, source.readInt());
        }

        @Override
        public ActivityBannerFeed[] newArray(int size) {
            return new ActivityBannerFeed[size];
        }
    };
}
