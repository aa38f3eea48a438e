package com.bralefen.bean.feed;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

/**
 * An entry that sends the user to another channel (type 24).
 */
public class DispatchChannelFeed extends BaseFeed {

    public String title;
    public String image;
    public String target;
    public String channel;

    public DispatchChannelFeed() {
        this.type = TYPE_DISPATCH_CHANNEL;
    }

    /**
     * The fields sit in the nested "feed" object; without it they keep their defaults.
     */
    public static DispatchChannelFeed fromJSON(JSONObject jsonObject) {
        DispatchChannelFeed feed = new DispatchChannelFeed();
        JSONObject jsonfeed = jsonObject.optJSONObject("feed");
        if (jsonfeed != null) {
            feed.title = jsonfeed.optString("title");
            feed.image = jsonfeed.optString("image");
            feed.target = jsonfeed.optString("target");
            feed.channel = jsonfeed.optString("channel");
        }
        return feed;
    }

    public DispatchChannelFeed(Parcel in, int type) {
        super(in);
        this.type = type;
        this.title = in.readString();
        this.image = in.readString();
        this.target = in.readString();
        this.channel = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(this.title);
        dest.writeString(this.image);
        dest.writeString(this.target);
        dest.writeString(this.channel);
    }

    public static final Parcelable.Creator<DispatchChannelFeed> CREATOR = new Parcelable.Creator<DispatchChannelFeed>() {
        @Override
        public DispatchChannelFeed createFromParcel(Parcel source) {
            // The parcel starts with the type int that BaseFeed.writeToParcel writes first.
            return new DispatchChannelFeed(source, source.readInt());
        }

        @Override
        public DispatchChannelFeed[] newArray(int size) {
            return new DispatchChannelFeed[size];
        }
    };
}
