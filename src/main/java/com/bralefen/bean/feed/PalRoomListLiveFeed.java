/*
 * Parses a room feed whose feed_data array holds PalRoomItemLiveFeed entries, alongside a
 * PalRoomInfoBean from attr. Both pass through a Parcel after the BaseFeed part, and
 * filterLiveFeed returns true for this type.
 */
package com.bralefen.bean.feed;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class PalRoomListLiveFeed extends BaseFeed {

    public PalRoomInfoBean attr;
    public List<PalRoomItemLiveFeed> feed_data;
    /**
     * Not written to the parcel, so an instance rebuilt from a Parcel starts at 0 again.
     */
    public int lastPagePositionInFeedList = 0;
    public static final Parcelable.Creator<PalRoomListLiveFeed> CREATOR = new Parcelable.Creator<PalRoomListLiveFeed>() {
        @Override
        public PalRoomListLiveFeed createFromParcel(Parcel parcel) {
            return new PalRoomListLiveFeed(parcel);
        }

        @Override
        public PalRoomListLiveFeed[] newArray(int size) {
            return new PalRoomListLiveFeed[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public boolean filterLiveFeed() {
        return true;
    }

    public PalRoomListLiveFeed() {
    }

    /**
     * Never returns null for a non-null json: a missing attr leaves attr null, and feed_data stays
     * null when the array is missing or empty. Entries that are not objects, or that
     * PalRoomItemLiveFeed.CREATOR turns into null, are skipped, so 3 entries with one plain string
     * give a list of 2.
     */
    public static PalRoomListLiveFeed fromJSON(JSONObject json) {
        if (json == null) {
            return null;
        } else {
            PalRoomListLiveFeed feed = new PalRoomListLiveFeed();
            JSONObject attr = json.optJSONObject("attr");

            if (attr != null) {
                feed.attr = PalRoomInfoBean.CREATOR.fromJSON(attr);
            }

            JSONArray array = json.optJSONArray("feed_data");
            if (array != null && array.length() > 0) {
                feed.feed_data = new ArrayList<>();
                for (int i = 0; i < array.length(); i++) {
                    JSONObject subJson = array.optJSONObject(i);

                    if(subJson != null){
                        PalRoomItemLiveFeed subFeed = PalRoomItemLiveFeed.CREATOR.fromJSON(subJson);
                        if(subFeed != null) feed.feed_data.add(subFeed);
                    }
                }
            }

            return feed;
        }
    }

    /**
     * Reads attr and the item list from the parcel's current position, in the order writeToParcel
     * writes them after super.
     */
    public void readFromParcel(Parcel parcel) {
        this.attr  = (PalRoomInfoBean)parcel.readParcelable(PalRoomInfoBean.class.getClassLoader());
        this.feed_data = parcel.createTypedArrayList(PalRoomItemLiveFeed.CREATOR);
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        super.writeToParcel(parcel, i);
        parcel.writeParcelable(this.attr, i);
        parcel.writeTypedList(this.feed_data);
    }

    protected PalRoomListLiveFeed(Parcel in) {
        super(in);
        this.attr = (PalRoomInfoBean)in.readParcelable(PalRoomInfoBean.class.getClassLoader());
        this.feed_data = in.createTypedArrayList(PalRoomItemLiveFeed.CREATOR);
    }
}
