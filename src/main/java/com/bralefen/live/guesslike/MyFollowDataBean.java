/*
 * Holds a titled list of followed anchors' live feeds for the guess-like screen, parsed from a
 * data object. fromJSON returns null for null input and leaves list null when feeds is absent or
 * empty, so readers must check list for null. Parceling writes the base fields, then list, then
 * title, and the Parcel constructor reads them in that order.
 */
package com.bralefen.live.guesslike;

import android.os.Parcel;
import android.os.Parcelable;

import com.bralefen.bean.feed.BaseFeed;
import com.bralefen.bean.feed.BaseStoreData;
import com.bralefen.bean.feed.IParser;
import com.bralefen.bean.feed.LiveFeed;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class MyFollowDataBean extends BaseStoreData {

    public String title;

    public ArrayList<LiveFeed> list;

    public MyFollowDataBean() {
    }

    public MyFollowDataBean(String title, ArrayList<LiveFeed> list) {
        this.title = title;
        this.list = list;
    }

    /**
     * For example, feeds [liveA, video, liveB] gives a list with capacity 3 holding liveA and
     * liveB. An empty array gives a null list, not an empty one.
     */
    public static MyFollowDataBean fromJSON(JSONObject data) {
        if (data == null) {
            return null;
        }
        String title = data.optString("title");
        JSONArray feeds = data.optJSONArray("feeds");
        ArrayList<LiveFeed> listFeed = null;
        if (feeds != null) {
            int length = feeds.length();
            if (length > 0) {
                listFeed = new ArrayList<LiveFeed>(length);
                for (int i = 0; i < length; i++) {
                    // optJSONObject returns null for an element that is not an object; only
                    // results that BaseFeed.fromJSON turns into a LiveFeed are kept.
                    JSONObject json = feeds.optJSONObject(i);
                    BaseFeed feed = BaseFeed.fromJSON(json);
                    if (feed instanceof LiveFeed) {
                        LiveFeed liveFeed = (LiveFeed) feed;
                        listFeed.add(liveFeed);
                    }
                }
            }
        }
        return new MyFollowDataBean(title, listFeed);
    }

    /*
       猜你喜欢
        */
    public static class MyFollowDataBeanParser implements IParser<MyFollowDataBean> {

        /**
         * Delegates to fromJSON, so a null data object parses to a null bean.
         */
        @Override
        public MyFollowDataBean parse(JSONObject dataJson) {
            return fromJSON(dataJson);
        }
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        // List then title: this order must match the Parcel constructor.
        dest.writeTypedList(this.list);
        dest.writeString(this.title);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    protected MyFollowDataBean(Parcel in) {
        super(in);
        this.list = in.createTypedArrayList(LiveFeed.CREATOR);
        this.title = in.readString();
    }

    public static final Parcelable.Creator<MyFollowDataBean> CREATOR = new Parcelable.Creator<MyFollowDataBean>() {
        @Override
        public MyFollowDataBean createFromParcel(Parcel source) {
            return new MyFollowDataBean(source);
        }

        @Override
        public MyFollowDataBean[] newArray(int size) {
            return new MyFollowDataBean[size];
        }
    };
}
