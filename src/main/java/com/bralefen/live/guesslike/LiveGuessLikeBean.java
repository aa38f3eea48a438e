/*
 * Parses and parcels one page of the guess-like live list: a more flag, a title, a paging offset
 * and the live feeds. fromJSON reads a full response envelope (errno, errmsg, time, md5 and a data
 * object), while parseDataJSON and the nested parser read only the data object. Both keep only the
 * entries that BaseFeed.fromJSON turns into a LiveFeed. Parceling writes the base fields, then
 * title, offset, more and feeds, and the Parcel constructor reads them back in that order.
 */
package com.bralefen.live.guesslike;

import android.os.Parcel;
import android.os.Parcelable;

import com.bralefen.bean.feed.BaseFeed;
import com.bralefen.bean.feed.IParser;
import com.bralefen.bean.feed.LiveFeed;
import com.lidroid.xutils.BaseBean;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class LiveGuessLikeBean extends BaseBean {

    /**
     * 本页里是否还有更多
     */
    public boolean more;

    public String title;

    /**
     * The paging offset as the server returns it; the loader stores it and sends it back on the
     * next load-more.
     */
    public int offset;

    public List<LiveFeed> feeds;

    public LiveGuessLikeBean() {
        feeds = new ArrayList<>();
    }

    /**
     * If data is missing, more stays false, title stays null, offset stays 0, and feeds is the
     * empty list from the constructor.
     */
    public static LiveGuessLikeBean fromJSON(JSONObject json) {
        LiveGuessLikeBean bean = new LiveGuessLikeBean();
        bean.errno = json.optInt("errno");
        bean.errmsg = json.optString("errmsg");
        bean.time = json.optLong("time");
        bean.md5 = json.optString("md5");
        JSONObject data = json.optJSONObject("data");
        if (data != null) {
            bean.more = data.optBoolean("more");
            bean.title = data.optString("title");
            bean.offset = data.optInt("offset");
            JSONArray feeds = data.optJSONArray("feeds");
            // Replaces the constructor's list, so feeds is non-null and starts empty whenever data
            // exists.
            bean.feeds = new ArrayList<>();
            if (feeds != null) {
                for (int i = 0; i < feeds.length(); i++) {
                    // Each array element must be a JSON object; an element of any other type makes
                    // this cast throw ClassCastException.
                    JSONObject live = (JSONObject) feeds.opt(i);
                    BaseFeed cur = BaseFeed.fromJSON(live);
                    // Entries that parse to another feed type, or to null, are dropped. For
                    // example, [live, video, live] gives two feeds.
                    if (cur instanceof LiveFeed) {
                        LiveFeed feed = (LiveFeed) cur;
                        bean.feeds.add(feed);
                    }
                }
            }
        }
        return bean;
    }

    /**
     * Reads the same fields as fromJSON but takes the data object directly, so errno, errmsg, time
     * and md5 keep their defaults. A null argument gives an empty bean, not null.
     */
    public static LiveGuessLikeBean parseDataJSON(JSONObject data) {
        LiveGuessLikeBean bean = new LiveGuessLikeBean();
        if (data != null) {
            bean.more = data.optBoolean("more");
            bean.title = data.optString("title");
            bean.offset = data.optInt("offset");
            JSONArray feeds = data.optJSONArray("feeds");
            bean.feeds = new ArrayList<>();
            if (feeds != null) {
                for (int i = 0; i < feeds.length(); i++) {
                    JSONObject live = (JSONObject) feeds.opt(i);
                    BaseFeed cur = BaseFeed.fromJSON(live);
                    if (cur instanceof LiveFeed) {
                        LiveFeed feed = (LiveFeed) cur;
                        bean.feeds.add(feed);
                    }
                }
            }
        }
        return bean;
    }

    /*
    猜你喜欢
     */
    public static class LiveGuessLikeBeanParser implements IParser<LiveGuessLikeBean> {

        @Override
        public LiveGuessLikeBean parse(JSONObject dataJson) {
            return parseDataJSON(dataJson);
        }
    }


    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(this.title);
        dest.writeInt(this.offset);
        // Written with writeValue, so the read side casts the value back to Boolean and unboxes
        // it.
        dest.writeValue(this.more);
        dest.writeTypedList(this.feeds);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    protected LiveGuessLikeBean(Parcel in) {
        super(in);
        this.title = in.readString();
        this.offset = in.readInt();
        this.more = (Boolean) in.readValue(Boolean.class.getClassLoader());
        this.feeds = in.createTypedArrayList(LiveFeed.CREATOR);
    }

    public static final Parcelable.Creator<LiveGuessLikeBean> CREATOR = new Parcelable.Creator<LiveGuessLikeBean>() {
        @Override
        public LiveGuessLikeBean createFromParcel(Parcel source) {
            return new LiveGuessLikeBean(source);
        }

        @Override
        public LiveGuessLikeBean[] newArray(int size) {
            return new LiveGuessLikeBean[size];
        }
    };
}
