package com.bralefen.bean.feed;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

/**
 * An activity entry (type 6); inside a popular-party list it stands as a sub feed (type 40).
 */
public class ActivityInfo extends BaseFeed {

    public String title;
    public String image;
    public String target;
    /** The picture of a nearby discovery ad. */
    public String background;
    /** The address a nearby discovery ad opens. */
    public String url;

    public ActivityInfo() {
        this.type = TYPE_ACTIVITY;
    }

    /**
     * The fields sit in the nested "feed" object; without it they keep their defaults.
     */
    public static ActivityInfo fromJSON(JSONObject jsonObject) {
        ActivityInfo feed = new ActivityInfo();
        JSONObject jsonfeed = jsonObject.optJSONObject("feed");
        if (jsonfeed != null) {
            feed.title = jsonfeed.optString("title");
            feed.image = jsonfeed.optString("image");
            feed.target = jsonfeed.optString("target");
            feed.background = jsonfeed.optString("background");
            feed.url = jsonfeed.optString("url");
        }
        return feed;
    }

    /**
     * An activity entry of a popular-party list: parsed as above, typed 40 as the list gives it.
     */
    public static ActivityInfo fromJSONToSubFeed(JSONObject jsonObject) {
        ActivityInfo info = fromJSON(jsonObject);
        info.type = jsonObject.optInt("type");
        return info;
    }

    public ActivityInfo(Parcel in, int type) {
        super(in);
        this.type = type;
        this.title = in.readString();
        this.image = in.readString();
        this.target = in.readString();
        this.background = in.readString();
        this.url = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(this.title);
        dest.writeString(this.image);
        dest.writeString(this.target);
        dest.writeString(this.background);
        dest.writeString(this.url);
    }

    public static final Parcelable.Creator<ActivityInfo> CREATOR = new Parcelable.Creator<ActivityInfo>() {
        @Override
        public ActivityInfo createFromParcel(Parcel source) {
            // The parcel starts with the type int that BaseFeed.writeToParcel writes first.
            return new ActivityInfo(source, source.readInt());
        }

        @Override
        public ActivityInfo[] newArray(int size) {
            return new ActivityInfo[size];
        }
    };
}
