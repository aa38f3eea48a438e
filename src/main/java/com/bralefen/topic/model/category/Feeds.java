package com.bralefen.topic.model.category;

import android.os.Parcel;
import android.os.Parcelable;

import com.bralefen.bean.feed.BaseFeed;
import com.bralefen.bean.feed.FocusData;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * One section of a category page: its title row, its display setting and its feeds.
 */
public class Feeds implements Parcelable {
    public String title;
    public FeedsSetting setting;
    public List<BaseFeed> feeds;

    public Feeds() {
    }

    /**
     * feeds is never null after parsing: a section without a "feeds" array has an empty list.
     */
    public static Feeds fromJSON(JSONObject json) {
        if (json == null) {
            return null;
        }
        Feeds section = new Feeds();
        section.title = json.optString("title");
        section.setting = FeedsSetting.fromJSON(json.optJSONObject("setting"));
        List<BaseFeed> feeds = FocusData.parseFeeds(json.optJSONArray("feeds"));
        section.feeds = feeds != null ? feeds : new ArrayList<BaseFeed>();
        return section;
    }

    protected Feeds(Parcel in) {
        title = in.readString();
        setting = in.readParcelable(FeedsSetting.class.getClassLoader());
        feeds = in.createTypedArrayList(BaseFeed.CREATOR);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(title);
        dest.writeParcelable(setting, flags);
        dest.writeTypedList(feeds);
    }

    public static final Creator<Feeds> CREATOR = new Creator<Feeds>() {
        @Override
        public Feeds createFromParcel(Parcel source) {
            return new Feeds(source);
        }

        @Override
        public Feeds[] newArray(int size) {
            return new Feeds[size];
        }
    };
}
