/*
 * Represents a feed of type 36 made of an info bean ("attr") and a list of live feeds
 * ("feed_data"). fromJSON fills both from JSON. The parcel constructors and writeToParcel move
 * them with readValue and writeValue after the base-class fields, attr first and the list second.
 */
package com.bralefen.bean.feed;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class PopularPartyFeed extends BaseFocusFeed {
    public PopularPartyInfoBean attr;
    public List<LiveFeed> liveFeeds;
    public PopularPartyFeed() {
        type = 36;
    }

    /**
     * Returns null only for null input; otherwise it returns a feed whose attr and liveFeeds stay
     * null when their keys are absent.
     */
    public static PopularPartyFeed fromJSON(JSONObject json) {
        if (json == null) {
            return null;
        }
        PopularPartyFeed feed = new PopularPartyFeed();
        JSONObject attrJSON = json.optJSONObject("attr");
        if (attrJSON != null) {
            PopularPartyInfoBean attrBean = PopularPartyInfoBean.CREATOR.fromJSON(attrJSON);
            feed.attr = attrBean;
        }

        JSONArray feed_data = json.optJSONArray("feed_data");
        // An absent or empty array leaves liveFeeds null rather than an empty list, so callers
        // have to check for null.
        if (feed_data != null && feed_data.length() > 0) {
            feed.liveFeeds = new ArrayList<>();
            for (int i = 0; i < feed_data.length(); i++) {
                JSONObject obj = feed_data.optJSONObject(i);
                if (obj != null) {
                    // Non-object entries and entries for which LiveFeed.fromJSON returns null are
                    // skipped, so the list can be shorter than the array.
                    LiveFeed liveFeed = LiveFeed.fromJSON(obj);
                    if (liveFeed != null) {
                        feed.liveFeeds.add(liveFeed);
                    }
                }
            }
        }
        return feed;
    }

    @Override
    protected void parseSubJSON(JSONObject json, JSONObject feedJSON) {

    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<PopularPartyFeed> CREATOR = new Parcelable.Creator<PopularPartyFeed>() {
        @Override
        public PopularPartyFeed createFromParcel(Parcel in) {
            // Unlike the two-argument constructor path, this one reads no leading type int.
            return new PopularPartyFeed(in);
        }

        @Override
        public PopularPartyFeed[] newArray(int size) {
            return new PopularPartyFeed[size];
        }
    };

    protected PopularPartyFeed(Parcel in) {
        super(in);
        // The read order has to match writeToParcel: attr, then liveFeeds.
        attr = (PopularPartyInfoBean) in.readValue(PopularPartyFeed.class.getClassLoader());
        liveFeeds = (List<LiveFeed>) in.readValue(PopularPartyFeed.class.getClassLoader());
    }

    protected PopularPartyFeed(Parcel in, int type) {
        super(in, type);
        attr = (PopularPartyInfoBean) in.readValue(PopularPartyFeed.class.getClassLoader());
        liveFeeds = (List<LiveFeed>) in.readValue(PopularPartyFeed.class.getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeValue(attr);
        dest.writeValue(liveFeeds);
    }
}
