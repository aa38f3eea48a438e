package com.bralefen.bean.feed;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A forward of another feed (type 5). The forwarded feed sits in "feed"."origin" and is parsed by
 * the focus-feed parser; "origin_status" tells whether it has been deleted since.
 */
public class ForwardFeed extends BaseFocusFeed {

    public BaseFocusFeed origin;

    public int origin_status = ORIGIN_STATUS_NORMAL;

    public ForwardFeed() {
        this.type = TYPE_FORWARD;
    }

    /**
     * Returns null when the input or its nested "feed" object is missing.
     */
    public static ForwardFeed fromJSON(JSONObject jsonObject) {
        if (jsonObject == null) {
            return null;
        }
        JSONObject jsonfeed = jsonObject.optJSONObject("feed");
        if (jsonfeed == null) {
            return null;
        }
        ForwardFeed feed = new ForwardFeed();
        feed.parseJSON(jsonObject, jsonfeed);
        return feed;
    }

    @Override
    protected void parseSubJSON(JSONObject jsonObject, JSONObject jsonfeed) {
        origin_status = jsonfeed.optInt("origin_status", ORIGIN_STATUS_NORMAL);
        origin = BaseFocusFeed.parseBaseFocusFeed(jsonfeed.optJSONObject("origin"));
    }

    @Override
    protected JSONObject createFeedJSON() {
        JSONObject obj = super.createFeedJSON();
        try {
            obj.put("origin_status", origin_status);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return obj;
    }

    /**
     * True when the server marks the origin deleted or sent none.
     */
    public boolean isOriginDeleted() {
        return origin_status == ORIGIN_STATUS_DELETE || origin == null;
    }

    /** True when the forwarded feed is a video (type 4). */
    public boolean originIsVideo() {
        return origin != null && origin.type == 4;
    }

    public ForwardFeed(Parcel in, int type) {
        super(in, type);
        this.origin_status = in.readInt();
        this.origin = in.readParcelable(BaseFocusFeed.class.getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeInt(this.origin_status);
        dest.writeParcelable(this.origin, flags);
    }

    public static final Parcelable.Creator<ForwardFeed> CREATOR = new Parcelable.Creator<ForwardFeed>() {
        @Override
        public ForwardFeed createFromParcel(Parcel source) {
            return new ForwardFeed(source, source.readInt());
        }

        @Override
        public ForwardFeed[] newArray(int size) {
            return new ForwardFeed[size];
        }
    };
}
