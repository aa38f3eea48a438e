package com.bralefen.bean.feed;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

/**
 * A floating text with a button (type 33).
 */
public class TextBtnFeed extends BaseFocusFeed {

    public String text;
    public String btn_text;
    public String target;

    public TextBtnFeed() {
        this.type = TYPE_TEXT_BTN;
    }

    /**
     * The fields sit in the nested "feed" object; without it they keep their defaults.
     */
    public static TextBtnFeed fromJSON(JSONObject jsonObject) {
        TextBtnFeed feed = new TextBtnFeed();
        JSONObject jsonfeed = jsonObject.optJSONObject("feed");
        if (jsonfeed != null) {
            feed.parseJSON(jsonObject, jsonfeed);
        }
        return feed;
    }

    @Override
    protected void parseSubJSON(JSONObject jsonObject, JSONObject jsonfeed) {
        text = jsonfeed.optString("text");
        btn_text = jsonfeed.optString("btn_text");
        target = jsonfeed.optString("target");
    }

    public TextBtnFeed(Parcel in, int type) {
        super(in, type);
        this.type = type;
        this.text = in.readString();
        this.btn_text = in.readString();
        this.target = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(this.text);
        dest.writeString(this.btn_text);
        dest.writeString(this.target);
    }

    public static final Parcelable.Creator<TextBtnFeed> CREATOR = new Parcelable.Creator<TextBtnFeed>() {
        @Override
        public TextBtnFeed createFromParcel(Parcel source) {
            // The parcel starts with the type int that BaseFeed.writeToParcel writes first.
            return new TextBtnFeed(source, source.readInt());
        }

        @Override
        public TextBtnFeed[] newArray(int size) {
            return new TextBtnFeed[size];
        }
    };
}
