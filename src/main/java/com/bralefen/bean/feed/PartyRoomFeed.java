/*
 * Groups a room description from attr with the live feeds from feed_data; fromJSON builds it, and
 * it is restored through a Parcel after the BaseFocusFeed part.
 */
package com.bralefen.bean.feed;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 派对房间
 */
public class PartyRoomFeed extends BaseFocusFeed {

    public PartyRoomBean partyRoomBean;
    public List<LiveFeed> liveFeeds;

    public static final Parcelable.Creator<PartyRoomFeed> CREATOR = new Parcelable.Creator<PartyRoomFeed>() {
        @Override
        public PartyRoomFeed createFromParcel(Parcel in) {
            // The creator first reads an int from the parcel and passes it as modelTag to the
            // two-argument constructor, which hands it to BaseFocusFeed; the one-argument
            // constructor is not used by this creator.
            return new PartyRoomFeed(in, in.readInt());
        }

        @Override
        public PartyRoomFeed[] newArray(int size) {
            return new PartyRoomFeed[size];
        }
    };

    @Override
    public boolean filterLiveFeed() {
        return true;
    }

    public PartyRoomFeed(){
        type = 39;
    }

    protected PartyRoomFeed(Parcel in) {
        super(in);
        partyRoomBean = in.readParcelable(PartyRoomBean.class.getClassLoader());
        liveFeeds = in.createTypedArrayList(LiveFeed.CREATOR);
    }

    /**
     * After the superclass reads its part, the bean and then the list are read, in the order
     * writeToParcel writes them.
     */
    protected PartyRoomFeed(Parcel in, int modelTag) {
        super(in,modelTag);
        partyRoomBean = in.readParcelable(PartyRoomBean.class.getClassLoader());
        liveFeeds = in.createTypedArrayList(LiveFeed.CREATOR);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Nothing is parsed here. partyRoomBean and liveFeeds are filled by fromJSON and, when
     * restored, by the parcel constructors.
     */
    @Override
    protected void parseSubJSON(JSONObject feedJO, JSONObject relationJO) {

    }

    /**
     * partyRoomBean stays null without attr, and liveFeeds stays null when feed_data is missing or
     * empty. Each entry goes through BaseFeed.fromJSON and is kept only if the result is a
     * LiveFeed, so an entry parsed to another feed type or to null is dropped.
     */
    public static PartyRoomFeed fromJSON(JSONObject json) {
        if (json == null) {
            return null;
        }
        PartyRoomFeed baseFeed = new PartyRoomFeed();
        JSONObject attrJson  = json.optJSONObject("attr");
        if(attrJson != null){
            baseFeed.partyRoomBean = PartyRoomBean.CREATOR.fromJSON(attrJson);
        }
        JSONArray array = json.optJSONArray("feed_data");
        if (array != null && array.length() > 0) {
            baseFeed.liveFeeds = new ArrayList<>();
            for (int i = 0; i < array.length(); i++) {
                JSONObject objFeed = array.optJSONObject(i);
                if (objFeed != null) {
                    BaseFeed feed = BaseFeed.fromJSON(objFeed);
                    if (feed instanceof LiveFeed) {
                        baseFeed.liveFeeds.add((LiveFeed) feed);
                    }
                }
            }
        }
        return baseFeed;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The superclass part comes first, then the bean, then the list; the two Parcel
        // constructors read them back in that order.
        super.writeToParcel(dest, flags);
        dest.writeParcelable(partyRoomBean, flags);
        dest.writeTypedList(liveFeeds);
    }
}
