/*
 * Parcelable feed item for a live entry, holding an anchor and a live object built from the
 * matching JSON sub-objects.
 */
package com.bralefen.main.home.lib;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

public class FeedLive implements Parcelable {
    public int feedType;
    public int sortIndex;
    public AnchorLib anchor;
    public LiveLib live;

    public FeedLive() {

    }

    /**
     * feedType and sortIndex are not read from JSON and stay 0 here; a null json leaves anchor and
     * live null.
     */
    public FeedLive(JSONObject json) {
        if (json != null) {
            JSONObject jobjAnchor = json.optJSONObject("anchor");
            JSONObject jobjLive = json.optJSONObject("live");
            // optJSONObject gives null for a missing key, and that null is passed to the
            // constructor as it is.
            this.anchor = new AnchorLib(jobjAnchor);
            this.live = new LiveLib(jobjLive);
        }
    }

    public FeedLive(Parcel in) {
    	// Read order must match writeToParcel: feedType, sortIndex, anchor, live.
    	feedType = in.readInt();
    	sortIndex = in.readInt();
        anchor= in.readParcelable(AnchorLib.class.getClassLoader());
        live= in.readParcelable(LiveLib.class.getClassLoader());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
    	dest.writeInt(feedType);
    	dest.writeInt(sortIndex);
        dest.writeParcelable(anchor, flags);
        dest.writeParcelable(live, flags);
    }

    public static final Parcelable.Creator<FeedLive> CREATOR = new FeedLiveCreator();
}
