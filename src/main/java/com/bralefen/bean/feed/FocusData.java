/*
 * Models one page of a followed-content feed: paging strings, counts, settings, a list of BaseFeed
 * items and an optional empty-page recommendation. fromJSON reads all of it from a JSON object,
 * copying the follow count and a distribute flag taken from config into the parsed items;
 * FocusDataParser wraps fromJSON as an IParser. writeToParcel and the Parcel constructor move the
 * same fields through a Parcel in one fixed order, after BaseStoreData's own data. DistributeData
 * extends this layout.
 */
package com.bralefen.bean.feed;

import android.os.Parcel;
import android.os.Parcelable;

import com.bralefen.bean.RecommendFollowFeed;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class FocusData extends BaseStoreData {

    public String offset;
    public String count;
    public String total;
    public String data_source;// 数据源标识
    public double ratio;
    public boolean more;
    public boolean livingMore;
    public int followings;
    public int living;
    public int follow_living_row_num;
    /**
     * hotPosition and settingsName both come from the nested settings object and stay null when
     * that object is absent.
     */
    public String hotPosition;
    public String settingsName;
    public String nearby_like_title;
    public int interval;
    public String ip_location;
    public List<BaseFeed> feeds;
    public FeedEmptyRecommend recommend;

    /**
     * Carries only a count from the recommend object and parcels that single int, so writeToParcel
     * and the Parcel constructor stay in step.
     */
    public static class FeedEmptyRecommend implements Parcelable {
        public int num;

        /**
         * A null object yields null, which is how FocusData.recommend stays null when the response
         * has no recommend key.
         */
        public static FeedEmptyRecommend fromJSON(JSONObject object) {
            if (object == null) {
                return null;
            }
            FeedEmptyRecommend r = new FeedEmptyRecommend();
            r.num = object.optInt("num");
            return r;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeInt(this.num);
        }

        public FeedEmptyRecommend() {
        }

        protected FeedEmptyRecommend(Parcel in) {
            this.num = in.readInt();
        }

        public static final Creator<FeedEmptyRecommend> CREATOR = new Creator<FeedEmptyRecommend>() {
            @Override
            public FeedEmptyRecommend createFromParcel(Parcel source) {
                return new FeedEmptyRecommend(source);
            }

            @Override
            public FeedEmptyRecommend[] newArray(int size) {
                return new FeedEmptyRecommend[size];
            }
        };
    }

    public static class FocusDataParser implements IParser<FocusData> {
        public FocusData parse(JSONObject json) {
            return FocusData.fromJSON(json);
        }
    }

    public FocusData() {
    }

    public static FocusData fromJSON(JSONObject json) {
        FocusData data = new FocusData();
        data.offset = json.optString("offset");
        data.count = json.optString("count");
        data.total = json.optString("total");
        data.data_source = json.optString("data_source");
        data.ratio = json.optDouble("ratio", 0);
        data.more = json.optBoolean("more");
        data.livingMore = json.optBoolean("livingMore");
        data.followings = json.optInt("followings");
        data.living = json.optInt("living");
        data.follow_living_row_num = json.optInt("follow_living_row_num");
        data.ip_location = json.optString("ip_location");
        JSONObject settings = json.optJSONObject("settings");
        if (settings != null) {
            data.hotPosition = settings.optString("position");
            data.settingsName = settings.optString("name");
        }
        data.nearby_like_title = json.optString("nearby_like_title");
        data.interval = json.optInt("interval");
        // Stays 0 unless both config and config.immersiveLive exist. For example, config
        // {immersiveLive: {isDistributeUser: 1}} marks every parsed feed with 1, while a response
        // without config marks them all 0.
        int isDistributeUser = 0;
        JSONObject config = json.optJSONObject("config");
        if(config != null){
            JSONObject immersiveLive = config.optJSONObject("immersiveLive");
            if(immersiveLive != null){
                isDistributeUser = immersiveLive.optInt("isDistributeUser");
            }
        }
        JSONArray feedsArray = json.optJSONArray("feeds");
        if (feedsArray != null) {
            int fl = feedsArray.length();
            List<BaseFeed> feeds = new ArrayList<>();
            // Feeds for which BaseFeed.fromJSON returns null are dropped, so the list can be
            // shorter than the array: 5 elements with one unparseable give 4 feeds.
            for (int i = 0; i < fl; i++) {
                JSONObject f = (JSONObject) feedsArray.opt(i);
                BaseFeed base = BaseFeed.fromJSON(f);
                if (base != null) {
                    // RecommendFollowFeed items get the page's followings value, which is why
                    // followings is read above, before this loop.
                    if (base instanceof RecommendFollowFeed) {
                        ((RecommendFollowFeed) base).setFollowCount(data.followings);
                    }
                    base.isDistributeUser = isDistributeUser;
                    feeds.add(base);
                }
            }
            data.feeds = feeds;
        }
        data.recommend = FeedEmptyRecommend.fromJSON(json.optJSONObject("recommend"));
        return data;
    }

    /**
     * Handles elements the same way as fromJSON but sets neither the follow count nor
     * isDistributeUser. It returns null rather than an empty list for a null array.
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
        // BaseStoreData writes first, and the Parcel constructor calls super(in) first, so both
        // sides agree on where this class's fields begin. Any field added here needs a read at the
        // same position in FocusData(Parcel), and DistributeData's fields come after all of these.
        super.writeToParcel(dest, flags);
        dest.writeString(this.offset);
        dest.writeString(this.count);
        dest.writeString(this.total);
        dest.writeString(this.data_source);
        dest.writeDouble(this.ratio);
        dest.writeByte(this.more ? (byte) 1 : (byte) 0);
        dest.writeByte(this.livingMore ? (byte) 1 : (byte) 0);
        dest.writeInt(this.followings);
        dest.writeInt(this.living);
        dest.writeInt(this.follow_living_row_num);
        dest.writeString(this.hotPosition);
        dest.writeString(this.ip_location);
        dest.writeTypedList(this.feeds);
        dest.writeParcelable(this.recommend, flags);
        dest.writeString(this.nearby_like_title);
        dest.writeInt(this.interval);
    }

    /**
     * Shallow copy: feeds and recommend are shared references, so editing the list through one
     * object changes it for the other.
     */
    public FocusData(FocusData data) {
        this.offset = data.offset;
        this.count = data.count;
        this.total = data.total;
        this.data_source = data.data_source;
        this.ratio = data.ratio;
        this.more = data.more;
        this.livingMore = data.livingMore;
        this.followings = data.followings;
        this.living = data.living;
        this.follow_living_row_num = data.follow_living_row_num;
        this.hotPosition = data.hotPosition;
        this.feeds = data.feeds;
        this.recommend = data.recommend;
        this.ip_location = data.ip_location;
        this.nearby_like_title = data.nearby_like_title;
        this.interval = data.interval;
    }

    protected FocusData(Parcel in) {
        super(in);
        this.offset = in.readString();
        this.count = in.readString();
        this.total = in.readString();
        this.data_source = in.readString();
        this.ratio = in.readDouble();
        this.more = in.readByte() != 0;
        this.livingMore = in.readByte() != 0;
        this.followings = in.readInt();
        this.living = in.readInt();
        this.follow_living_row_num = in.readInt();
        this.hotPosition = in.readString();
        this.ip_location = in.readString();
        this.feeds = in.createTypedArrayList(BaseFeed.CREATOR);
        // readParcelable needs a class loader that can find FeedEmptyRecommend; a null written by
        // writeParcelable comes back as null.
        this.recommend = in.readParcelable(FeedEmptyRecommend.class.getClassLoader());
        this.nearby_like_title = in.readString();
        this.interval = in.readInt();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<FocusData> CREATOR = new Creator<FocusData>() {
        @Override
        public FocusData createFromParcel(Parcel source) {
            return new FocusData(source);
        }

        @Override
        public FocusData[] newArray(int size) {
            return new FocusData[size];
        }
    };
}
