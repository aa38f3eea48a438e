/*
 * Feed holding bandstand info in attr and a list of live item feeds, built from JSON by fromJSON
 * or from a Parcel. fromJSON parses each array entry on its own, skipping the ones that fail.
 * Parcel writes put the base feed fields first, then attr, then the list, and reads follow the
 * same order. lastFMListPosition is set by neither path and starts at 0.
 */
package com.bralefen.bean.feed;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 演唱会FeedBack
 * 
 */
public class BandstandListLiveFeed extends BaseFeed {
	public List<BandstandItemLiveFeed> feed_data;//直播间列表
    public BandstandInfoBean attr;
    /**
     * Not written to the Parcel, so it is back to 0 after a parcel round trip.
     */
    public int lastFMListPosition = 0;
	/**
	 * Unlike BandstandFeed, no type is set here.
	 */
	public BandstandListLiveFeed() {
	}

    /**
     * Returns null only for null input; missing or malformed parts leave attr or feed_data null
     * rather than throwing.
     */
    public static BandstandListLiveFeed fromJSON(JSONObject jsonObject){
        if (jsonObject == null) {
            return null;
        }

        BandstandListLiveFeed feed =new BandstandListLiveFeed();

        JSONObject attrJSONObject = jsonObject.optJSONObject("attr");
        if (attrJSONObject != null) {
            feed.attr = BandstandInfoBean.CREATOR.fromJSON(attrJSONObject);
        }

        // optJSONArray yields null when feed_data is missing or not an array. An empty array also
        // leaves feed_data null instead of an empty list.
        JSONArray feedData = jsonObject.optJSONArray("feed_data");
        if (feedData != null && feedData.length() > 0 ) {
            feed.feed_data =new ArrayList<>();
            for (int i = 0 ; i < feedData.length(); i++) {
                // Non-object entries and entries whose parse returns null are dropped, so the list
                // can be shorter than the array, or even empty. For example, [object, 5, object]
                // gives at most two items.
                JSONObject block = feedData.optJSONObject(i);
                if (block != null) {
                    BandstandItemLiveFeed liveFeed = BandstandItemLiveFeed.CREATOR.fromJSON(block);
                    if (liveFeed != null) {
                        feed.feed_data.add(liveFeed);
                    }
                }
            }
        }
        return feed;
    }

    @Override
    public boolean filterLiveFeed() {
        // Always answers true for this feed type.
        return true;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order here (base fields, attr, then the list) must match the Parcel constructor
        // below.
        super.writeToParcel(dest, flags);
        dest.writeParcelable(this.attr, flags);
        dest.writeTypedList(this.feed_data);
    }

    protected BandstandListLiveFeed(Parcel in) {
        super(in);
        this.attr = in.readParcelable(BandstandInfoBean.class.getClassLoader());
        this.feed_data = in.createTypedArrayList(BandstandItemLiveFeed.CREATOR);
    }

    public static final Parcelable.Creator<BandstandListLiveFeed> CREATOR = new Parcelable.Creator<BandstandListLiveFeed>() {
        @Override
        public BandstandListLiveFeed createFromParcel(Parcel source) {
            return new BandstandListLiveFeed(source);
        }

        @Override
        public BandstandListLiveFeed[] newArray(int size) {
            return new BandstandListLiveFeed[size];
        }
    };

    /**
     * Like BandstandFeed.readFromParcel, it reads only attr and feed_data, so the parcel must
     * already be past the base fields.
     */
    public void readFromParcel(Parcel source) {
        this.attr = source.readParcelable(BandstandInfoBean.class.getClassLoader());
        this.feed_data = source.createTypedArrayList(BandstandItemLiveFeed.CREATOR);
    }
}
