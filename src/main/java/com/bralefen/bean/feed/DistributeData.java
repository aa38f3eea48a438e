/*
 * Parses and parcels a feed page in which every item is marked as a distribute-user item. fromJSON
 * fills the inherited FocusData fields from a JSON object, adds two thresholds with their own
 * defaults, and builds the feed list through BaseFeed.fromJSON; FocusDataParser exposes that as an
 * IParser. For Parcel transport, writeToParcel lets FocusData write its layout first and then
 * appends this class's fields. The Parcel constructor, reached through CREATOR, reads them back in
 * the same order.
 */
package com.bralefen.bean.feed;

import android.os.Parcel;
import android.os.Parcelable;

import com.bralefen.bean.RecommendFollowFeed;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class DistributeData extends FocusData {
    public static class FocusDataParser implements IParser<DistributeData> {
        public DistributeData parse(JSONObject json) {
            return DistributeData.fromJSON(json);
        }
    }

    /**
     * These defaults match the fallbacks fromJSON uses, so a page built with the no-arg
     * constructor and one parsed without these keys both hold 90 and 2.
     */
    public int watchingTimeRequest = 90;
    public int lessThanNumRequest = 2;

    public DistributeData() {
    }

    public static DistributeData fromJSON(JSONObject json) {
        DistributeData data = new DistributeData();
        // A missing string key comes back from optString as an empty string, a missing number as 0
        // and a missing boolean as false, so a sparse response still yields a filled object.
        data.offset = json.optString("offset");
        data.count = json.optString("count");
        data.total = json.optString("total");
        data.data_source = json.optString("data_source");
        data.ratio = json.optDouble("ratio", 0);
        data.more = json.optBoolean("more");
        // followings must be set before the feed loop below, which copies it into each
        // RecommendFollowFeed.
        data.followings = json.optInt("followings");
        data.living = json.optInt("living");
        data.follow_living_row_num = json.optInt("follow_living_row_num");
        // Without a settings object, hotPosition and settingsName stay null rather than empty.
        JSONObject settings = json.optJSONObject("settings");
        if (settings != null) {
            data.hotPosition = settings.optString("position");
            data.settingsName = settings.optString("name");
        }
        data.watchingTimeRequest = json.optInt("watchingTimeRequest", 90);
        data.lessThanNumRequest = json.optInt("lessThanNumRequest", 2);
        // A missing feeds array leaves feeds null, while an empty array gives an empty list.
        JSONArray feedsArray = json.optJSONArray("feeds");
        if (feedsArray != null) {
            int fl = feedsArray.length();
            List<BaseFeed> feeds = new ArrayList<>();
            for (int i = 0; i < fl; i++) {
                // An element that is not a JSON object makes this cast throw ClassCastException,
                // and fromJSON does not catch it.
                JSONObject f = (JSONObject) feedsArray.opt(i);
                BaseFeed base = BaseFeed.fromJSON(f);
                if (base != null) {
                    if (base instanceof RecommendFollowFeed) {
                        ((RecommendFollowFeed) base).setFollowCount(data.followings);
                    }
                    // FocusData.fromJSON reads this flag from config; here every kept feed gets 1
                    // regardless of the response.
                    base.isDistributeUser = 1;
                    feeds.add(base);
                }
            }
            data.feeds = feeds;
        }
        // recommend stays null when the key is absent, because FeedEmptyRecommend.fromJSON returns
        // null for a null object.
        data.recommend = FeedEmptyRecommend.fromJSON(json.optJSONObject("recommend"));
        return data;
    }

    /**
     * Static helper that hides FocusData.parseFeeds with the same logic: a null array gives null,
     * feeds for which BaseFeed.fromJSON returns null are dropped, and neither the follow count nor
     * isDistributeUser is set.
     */
    public static List<BaseFeed> parseFeeds(JSONArray feedsArray) {
        if(feedsArray == null){
            return null;
        }
        int fl = feedsArray.length();
        List<BaseFeed> feeds = new ArrayList<>();
        for (int i = 0; i < fl; i++) {
            JSONObject f = (JSONObject) feedsArray.opt(i);
            BaseFeed base = BaseFeed.fromJSON(f);
            if (base != null) {
                feeds.add(base);
            }
        }
        return feeds;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // super writes FocusData's full layout first. The fields below follow it and must match
        // DistributeData(Parcel) in order. settingsName is not written, so it comes back as
        // null.
        super.writeToParcel(dest, flags);
        dest.writeString(this.offset);
        dest.writeString(this.count);
        dest.writeString(this.total);
        dest.writeString(this.data_source);
        dest.writeDouble(this.ratio);
        dest.writeByte(this.more ? (byte) 1 : (byte) 0);
        dest.writeInt(this.followings);
        dest.writeInt(this.living);
        dest.writeInt(this.follow_living_row_num);
        dest.writeString(this.hotPosition);
        dest.writeTypedList(this.feeds);
        dest.writeParcelable(this.recommend, flags);
        dest.writeInt(this.watchingTimeRequest);
        dest.writeInt(this.lessThanNumRequest);
    }

    /**
     * Copies field references, so the new object shares its feeds list and recommend object with
     * the source.
     */
    public DistributeData(DistributeData data) {
        this.offset = data.offset;
        this.count = data.count;
        this.total = data.total;
        this.data_source = data.data_source;
        this.ratio = data.ratio;
        this.more = data.more;
        this.followings = data.followings;
        this.living = data.living;
        this.follow_living_row_num = data.follow_living_row_num;
        this.hotPosition = data.hotPosition;
        this.feeds = data.feeds;
        this.recommend = data.recommend;
    }

    /**
     * super(in) consumes FocusData's layout first; the reads below then follow writeToParcel field
     * by field, ending with the typed feed list, recommend and the two thresholds.
     */
    protected DistributeData(Parcel in) {
        super(in);
        this.offset = in.readString();
        this.count = in.readString();
        this.total = in.readString();
        this.data_source = in.readString();
        this.ratio = in.readDouble();
        this.more = in.readByte() != 0;
        this.followings = in.readInt();
        this.living = in.readInt();
        this.follow_living_row_num = in.readInt();
        this.hotPosition = in.readString();
        this.feeds = in.createTypedArrayList(BaseFeed.CREATOR);
        this.recommend = in.readParcelable(FeedEmptyRecommend.class.getClassLoader());
        this.watchingTimeRequest = in.readInt();
        this.lessThanNumRequest = in.readInt();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<DistributeData> CREATOR = new Creator<DistributeData>() {
        @Override
        public DistributeData createFromParcel(Parcel source) {
            return new DistributeData(source);
        }

        @Override
        public DistributeData[] newArray(int size) {
            return new DistributeData[size];
        }
    };
}
