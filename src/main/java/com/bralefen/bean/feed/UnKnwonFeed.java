package com.bralefen.bean.feed;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

/**
 * A feed of a type this client does not know; lists drop it.
 */
public class UnKnwonFeed extends BaseFeed {


    public UnKnwonFeed() {
        this.type = TYPE_UNKNWON;
    }

    /**
     * Keeps the unknown type the JSON carried so that it can be told apart in logs.
     */
    public static UnKnwonFeed fromJSON(JSONObject jsonObject, int type) {
        UnKnwonFeed feed = new UnKnwonFeed();
        feed.type = type;
        return feed;
    }

    public UnKnwonFeed(Parcel in, int type) {
        super(in);
        this.type = type;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
    }

    public static final Parcelable.Creator<UnKnwonFeed> CREATOR = new Parcelable.Creator<UnKnwonFeed>() {
        @Override
        public UnKnwonFeed createFromParcel(Parcel source) {
            // The parcel starts with the type int that BaseFeed.writeToParcel writes first.
            return new UnKnwonFeed(source, source.readInt());
        }

        @Override
        public UnKnwonFeed[] newArray(int size) {
            return new UnKnwonFeed[size];
        }
    };
}
