/*
 * Models a top carousel feed of type 24 that holds two lists of sub feeds, topic feeds and
 * carousel feeds. It also holds a bottom background, a time threshold, a frame color and a title.
 * fromJSON parses both arrays with one helper, reads the frame color, and then calls parseSubJSON
 * on the same outer object for the remaining fields. The parcel constructor takes a type int read
 * by CREATOR and then reads the fields in writeToParcel's order.
 */
package com.bralefen.bean.feed;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class TopCarouselFeed extends BaseFocusFeed implements Parcelable {

    public String topic_feeds_bottom_bg;
    /**
     * Defaults to 3 when the JSON has no "time_threshold" key.
     */
    public int time_threshold;

    /**
     * fromJSON fills this with optString, which gives an empty string rather than null when the
     * key is missing.
     */
    @Nullable
    private String feeds_frame_color;

    public List<BaseFeed> topicFeeds;
    public List<BaseFeed> carouselFeeds;

    public TopCarouselFeed() {
        type = 24;
    }

    /**
     * Returns null only for null input; missing arrays give empty lists, not null.
     */
    public static TopCarouselFeed fromJSON(JSONObject outJson) {
        if (outJson == null) {
            return null;
        }
        JSONArray topic_feeds = outJson.optJSONArray("topic_feeds");
        JSONArray carousel_feeds = outJson.optJSONArray("carousel_feeds");
        TopCarouselFeed feed = new TopCarouselFeed();
        feed.topicFeeds = parseTopicFeeds(topic_feeds);
        feed.carouselFeeds = parseTopicFeeds(carousel_feeds);
        feed.feeds_frame_color = outJson.optString("feeds_frame_color");
        // No nested feed object is used, so null is passed for feedJSON; parseSubJSON reads only
        // the outer object.
        feed.parseSubJSON(outJson, null);
        return feed;
    }

    /**
     * Shared by both arrays, so topic feeds and carousel feeds follow the same filtering rules.
     */
    private static List<BaseFeed> parseTopicFeeds(JSONArray jsonArray) {
        // Null or empty input gives a new empty list, so neither list field is null after
        // fromJSON.
        if (jsonArray == null || jsonArray.length() == 0) {
            return new ArrayList<BaseFeed>();
        }
        int length = jsonArray.length();
        List<BaseFeed> topicFeeds = new ArrayList<>();
        for (int i = 0; i < length; i++) {
            JSONObject jSONObject = jsonArray.optJSONObject(i);
            if (jSONObject != null) {
                BaseFeed f = BaseFeed.fromJSON(jSONObject);
                // Entries that BaseFeed.fromJSON maps to UnKnwonFeed are dropped, as are
                // non-object entries; an array of four with one unknown gives three feeds.
                if (!(f instanceof UnKnwonFeed)) {
                    topicFeeds.add(f);
                }
            }
        }
        return topicFeeds;
    }

    @Override
    public boolean filterLiveFeed() {
        return true;
    }

    @Nullable
    public String getFeeds_frame_color() {
        return feeds_frame_color;
    }

    public void setFeeds_frame_color(@Nullable String feeds_frame_color) {
        this.feeds_frame_color = feeds_frame_color;
    }

    @Override
    protected void parseSubJSON(JSONObject json, JSONObject feedJSON) {
        topic_feeds_bottom_bg = json.optString("topic_feeds_bottom_bg", "");
        time_threshold = json.optInt("time_threshold", 3);
        // The title is also taken from the outer object.
        title = json.optString("title");
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<TopCarouselFeed> CREATOR = new Creator<TopCarouselFeed>() {
        @Override
        public TopCarouselFeed createFromParcel(Parcel in) {
            return new TopCarouselFeed(in, in.readInt());
        }

        @Override
        public TopCarouselFeed[] newArray(int size) {
            return new TopCarouselFeed[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Order is base fields, topic_feeds_bottom_bg, time_threshold, topicFeeds, carouselFeeds,
        // feeds_frame_color; the parcel constructor reads the same sequence.
        super.writeToParcel(dest, flags);
        dest.writeString(topic_feeds_bottom_bg);
        dest.writeInt(time_threshold);
        dest.writeTypedList(topicFeeds);
        dest.writeTypedList(carouselFeeds);
        dest.writeString(feeds_frame_color);
    }

    protected TopCarouselFeed(Parcel in, int type) {
        super(in, type);
        topic_feeds_bottom_bg = in.readString();
        time_threshold = in.readInt();
        topicFeeds = in.createTypedArrayList(BaseFeed.CREATOR);
        carouselFeeds = in.createTypedArrayList(BaseFeed.CREATOR);
        feeds_frame_color = in.readString();
    }
}
