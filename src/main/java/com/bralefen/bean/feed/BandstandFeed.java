/*
 * Feed holding bandstand info in attr and a list of item beans, built either from JSON by fromJSON
 * or from a Parcel. Parcel writes put the base feed fields first, then attr, then the list, and
 * the Parcel constructor reads them in that order.
 */
package com.bralefen.bean.feed;

import android.os.Parcel;
import android.os.Parcelable;

import com.engine.utils.JSONUtils;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 演唱会FeedBack
 * 
 */
public class BandstandFeed extends BaseFeed {
	public List<BandstandFeedListItemBean> feed_data;//直播间列表
    public BandstandInfoBean attr;

	public BandstandFeed() {
		// fromJSON builds through this constructor, so every parsed feed carries type 38.
		type = 38;
	}

    /**
     * Returns null only for null input. Otherwise it always returns a feed, whose attr and
     * feed_data may be null.
     */
    public static BandstandFeed fromJSON(JSONObject jsonObject){
        if (jsonObject == null) {
            return null;
        }

        BandstandFeed feed =new BandstandFeed();
        try {
            // optJSONObject yields null when attr is missing or not an object, which leaves attr
            // null.
            JSONObject attrJSONObject = jsonObject.optJSONObject("attr");
            if (attrJSONObject != null) {
                feed.attr = BandstandInfoBean.CREATOR.fromJSON(attrJSONObject);
            }

            // getString throws when feed_data is absent, and the catch below handles it while
            // keeping any attr already parsed. An empty string leaves feed_data null. Otherwise
            // the raw text is handed to JSONUtils.fromJsonArray.
            String feedData = jsonObject.getString("feed_data");
            if (!feedData.isEmpty()) {
                feed.feed_data = JSONUtils.fromJsonArray(BandstandFeedListItemBean[].class, feedData);
            }
        } catch (JSONException e) {
            // The exception is printed and swallowed, so the caller still receives a feed that may
            // be only partly filled.
            e.printStackTrace();
        }
        return feed;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The base class fields go first, which is why the Parcel constructor calls super(in)
        // before reading attr and the list.
        super.writeToParcel(dest, flags);
        dest.writeParcelable(this.attr, flags);
        dest.writeTypedList(this.feed_data);
    }

    protected BandstandFeed(Parcel in) {
        super(in);
        this.attr = in.readParcelable(BandstandInfoBean.class.getClassLoader());
        this.feed_data = in.createTypedArrayList(BandstandFeedListItemBean.CREATOR);
    }

    public static final Parcelable.Creator<BandstandFeed> CREATOR = new Parcelable.Creator<BandstandFeed>() {
        @Override
        public BandstandFeed createFromParcel(Parcel source) {
            return new BandstandFeed(source);
        }

        @Override
        public BandstandFeed[] newArray(int size) {
            return new BandstandFeed[size];
        }
    };

    /**
     * Reads only attr and feed_data, not the base fields, so the parcel must already be positioned
     * just after them.
     */
    public void readFromParcel(Parcel source) {
        this.attr = source.readParcelable(BandstandInfoBean.class.getClassLoader());
        this.feed_data = source.createTypedArrayList(BandstandFeedListItemBean.CREATOR);
    }
}
