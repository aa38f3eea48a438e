/*
 * Holds the platform-recommended anchors for the guess-like screen: a title plus LiveFeed entries
 * parsed from a data object. Its parsing and parceling mirror the follow bean. A null data object
 * gives a null bean, and a missing or empty feeds array leaves list null rather than empty. The
 * Parcel constructor reads the base fields, then list, then title, in the order writeToParcel
 * wrote them.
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

public class PlatformSuggestDataBean extends BaseStoreData {

    public String title;

    public ArrayList<LiveFeed> list;

    public PlatformSuggestDataBean() {
    }

    public PlatformSuggestDataBean(String title, ArrayList<LiveFeed> list) {
        this.title = title;
        this.list = list;
    }

    /**
     * For example, a data object whose feeds holds two live entries and one other entry gives a
     * list of size 2. A data object with no feeds keeps the title but has a null list.
     */
    public static PlatformSuggestDataBean fromJSON(JSONObject data) {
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
                    // Non-object elements come back as null here, and only LiveFeed results reach
                    // the list.
                    JSONObject json = feeds.optJSONObject(i);
                    BaseFeed feed = BaseFeed.fromJSON(json);
                    if (feed instanceof LiveFeed) {
                        LiveFeed liveFeed = (LiveFeed) feed;
                        listFeed.add(liveFeed);
                    }
                }
            }
        }
        return new PlatformSuggestDataBean(title, listFeed);
    }

    /*
    猜你喜欢
     */
    public static class PlatformSuggestDataBeanParser implements IParser<PlatformSuggestDataBean> {

        @Override
        public PlatformSuggestDataBean parse(JSONObject dataJson) {
            // Used as the parser on the refresh path's third request.
            return fromJSON(dataJson);
        }
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        // The write order must match the Parcel constructor: base fields, list, then title.
        dest.writeTypedList(this.list);
        dest.writeString(this.title);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    protected PlatformSuggestDataBean(Parcel in) {
        super(in);
        this.list = in.createTypedArrayList(LiveFeed.CREATOR);
        this.title = in.readString();
    }

    public static final Parcelable.Creator<PlatformSuggestDataBean> CREATOR = new Parcelable.Creator<PlatformSuggestDataBean>() {
        @Override
        public PlatformSuggestDataBean createFromParcel(Parcel source) {
            return new PlatformSuggestDataBean(source);
        }

        @Override
        public PlatformSuggestDataBean[] newArray(int size) {
            return new PlatformSuggestDataBean[size];
        }
    };
}
