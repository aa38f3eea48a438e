package com.bralefen.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.bralefen.bean.feed.BaseFeed;

import org.json.JSONObject;

/**
 * A video feed known only by its id (type 11).
 */
public class IDVideoFeed extends BaseFeed {

    public String videoid;
    public String title;
    public String image;

    public IDVideoFeed() {
        this.type = TYPE_ID_VIDEO;
    }

    /**
     * The fields sit in the nested "feed" object; without it they keep their defaults.
     */
    public static IDVideoFeed fromJSON(JSONObject jsonObject) {
        IDVideoFeed feed = new IDVideoFeed();
        JSONObject jsonfeed = jsonObject.optJSONObject("feed");
        if (jsonfeed != null) {
            feed.videoid = jsonfeed.optString("videoid");
            feed.title = jsonfeed.optString("title");
            feed.image = jsonfeed.optString("image");
        }
        return feed;
    }

    public IDVideoFeed(Parcel in, int type) {
        super(in);
        this.type = type;
        this.videoid = in.readString();
        this.title = in.readString();
        this.image = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(this.videoid);
        dest.writeString(this.title);
        dest.writeString(this.image);
    }

    public static final Parcelable.Creator<IDVideoFeed> CREATOR = new Parcelable.Creator<IDVideoFeed>() {
        @Override
        public IDVideoFeed createFromParcel(Parcel source) {
            // The parcel starts with the type int that BaseFeed.writeToParcel writes first.
            return new IDVideoFeed(source, source.readInt());
        }

        @Override
        public IDVideoFeed[] newArray(int size) {
            return new IDVideoFeed[size];
        }
    };
}
