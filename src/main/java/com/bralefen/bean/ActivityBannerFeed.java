package com.bralefen.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.bralefen.bean.feed.BaseFeed;

import com.bralefen.main.home.bean.CardInfo;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * An advertising or recommendation banner in the feed list (type 13); a banner row carries its
 * cards (never null, empty when the feed has none).
 */
public class ActivityBannerFeed extends BaseFeed {

    public String image;
    public String target;
    public String title;
    public int width;
    public int height;
    public List<CardInfo> cards = new ArrayList<>();

    public ActivityBannerFeed() {
        this.type = TYPE_ACTIVITY_BANNER;
    }

    /**
     * The fields sit in the nested "feed" object; without it they keep their defaults.
     */
    public static ActivityBannerFeed fromJSON(JSONObject jsonObject) {
        ActivityBannerFeed feed = new ActivityBannerFeed();
        JSONObject jsonfeed = jsonObject.optJSONObject("feed");
        if (jsonfeed != null) {
            feed.image = jsonfeed.optString("image");
            feed.target = jsonfeed.optString("target");
            feed.title = jsonfeed.optString("title");
            feed.width = jsonfeed.optInt("width");
            feed.height = jsonfeed.optInt("height");
            JSONArray array = jsonfeed.optJSONArray("cards");
            if (array != null) {
                for (int i = 0; i < array.length(); i++) {
                    JSONObject card = array.optJSONObject(i);
                    if (card != null) {
                        feed.cards.add(CardInfo.fromJson(card));
                    }
                }
            }
        }
        return feed;
    }

    public ActivityBannerFeed(Parcel in, int type) {
        super(in);
        this.type = type;
        this.image = in.readString();
        this.target = in.readString();
        this.title = in.readString();
        this.width = in.readInt();
        this.height = in.readInt();
        this.cards = in.createTypedArrayList(CardInfo.CREATOR);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(this.image);
        dest.writeString(this.target);
        dest.writeString(this.title);
        dest.writeInt(this.width);
        dest.writeInt(this.height);
        dest.writeTypedList(this.cards);
    }

    public static final Parcelable.Creator<ActivityBannerFeed> CREATOR = new Parcelable.Creator<ActivityBannerFeed>() {
        @Override
        public ActivityBannerFeed createFromParcel(Parcel source) {
            // The parcel starts with the type int that BaseFeed.writeToParcel writes first.
            return new ActivityBannerFeed(source, source.readInt());
        }

        @Override
        public ActivityBannerFeed[] newArray(int size) {
            return new ActivityBannerFeed[size];
        }
    };
}
