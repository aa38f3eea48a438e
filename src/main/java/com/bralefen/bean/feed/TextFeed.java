package com.bralefen.bean.feed;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

/**
 * A plain text feed with no tap action (type 17).
 */
public class TextFeed extends BaseFocusFeed {

    public String text;

    public TextFeed() {
        this.type = TYPE_TEXT;
    }

    /**
     * Returns null when the input or its nested "feed" object is missing.
     */
    public static TextFeed fromJSON(JSONObject jsonObject) {
        if (jsonObject == null) {
            return null;
        }
        JSONObject jsonfeed = jsonObject.optJSONObject("feed");
        if (jsonfeed == null) {
            return null;
        }
        TextFeed feed = new TextFeed();
        feed.parseJSON(jsonObject, jsonfeed);
        return feed;
    }

    @Override
    protected void parseSubJSON(JSONObject jsonObject, JSONObject jsonfeed) {
        text = jsonfeed.optString("text");
    }

    public TextFeed(Parcel in, int type) {
        super(in, type);
        this.type = type;
        this.text = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(this.text);
    }

    public static final Parcelable.Creator<TextFeed> CREATOR = new Parcelable.Creator<TextFeed>() {
        @Override
        public TextFeed createFromParcel(Parcel source) {
            // The parcel starts with the type int that BaseFeed.writeToParcel writes first.
            return new TextFeed(source, source.readInt());
        }

        @Override
        public TextFeed[] newArray(int size) {
            return new TextFeed[size];
        }
    };
}
