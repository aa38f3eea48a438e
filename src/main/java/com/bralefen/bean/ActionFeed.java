package com.bralefen.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.bralefen.bean.feed.BaseFeed;

import org.json.JSONObject;

/**
 * A row of function icons (types 12 and 27); fromJSON keeps the type the JSON carried.
 */
public class ActionFeed extends BaseFeed {

    public String title;
    public String icons;

    public ActionFeed() {
        this.type = TYPE_ACTION_ICONS;
    }

    /**
     * The fields sit in the nested "feed" object; without it they keep their defaults.
     */
    public static ActionFeed fromJSON(JSONObject jsonObject) {
        ActionFeed feed = new ActionFeed();
        JSONObject jsonfeed = jsonObject.optJSONObject("feed");
        if (jsonfeed != null) {
            feed.title = jsonfeed.optString("title");
            feed.icons = jsonfeed.optString("icons");
        }
        // Types 12 and 27 share this parser; the feed keeps the type the JSON carried.
        feed.type = jsonObject.optInt("type", TYPE_ACTION_ICONS);
        return feed;
    }

    public ActionFeed(Parcel in, int type) {
        super(in);
        this.type = type;
        this.title = in.readString();
        this.icons = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(this.title);
        dest.writeString(this.icons);
    }

    public static final Parcelable.Creator<ActionFeed> CREATOR = new Parcelable.Creator<ActionFeed>() {
        @Override
        public ActionFeed createFromParcel(Parcel source) {
            // The parcel starts with the type int that BaseFeed.writeToParcel writes first.
            return new ActionFeed(source, source.readInt());
        }

        @Override
        public ActionFeed[] newArray(int size) {
            return new ActionFeed[size];
        }
    };
}
