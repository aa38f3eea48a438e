package com.bralefen.bean.feed;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * An entry that sends the user to another channel (type 24).
 */
public class DispatchChannelFeed extends BaseFeed {

    public String title;
    public String image;
    public String target;
    public String channel;
    /** The rooms of the channel (never null; empty when the answer has none). */
    public List<BaseFeed> topicFeeds = new ArrayList<>();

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
        JSONArray topics = jsonObject.optJSONArray("topic_feeds");
        if (topics != null) {
            for (int i = 0; i < topics.length(); i++) {
                JSONObject item = topics.optJSONObject(i);
                if (item != null) {
                    BaseFeed topic = BaseFeed.fromJSON(item);
                    if (!(topic instanceof UnKnwonFeed)) {
                        feed.topicFeeds.add(topic);
                    }
                }
            }
        }
        return feed;
    }

    /**
     * A channel holds live rooms (its topic feeds), so feed lists treat it as a room container.
     */
    @Override
    public boolean filterLiveFeed() {
        return true;
    }

    public DispatchChannelFeed(Parcel in, int type) {
        super(in);
        this.type = type;
        this.title = in.readString();
        this.image = in.readString();
        this.target = in.readString();
        this.channel = in.readString();
        List<BaseFeed> topics = in.createTypedArrayList(BaseFeed.CREATOR);
        this.topicFeeds = topics != null ? topics : new ArrayList<BaseFeed>();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(this.title);
        dest.writeString(this.image);
        dest.writeString(this.target);
        dest.writeString(this.channel);
        dest.writeTypedList(this.topicFeeds);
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
