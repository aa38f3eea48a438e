/*
 * Models a focus-feed entry of type tag 20 whose extra content is an H5Info object. That object is
 * read from and written to JSON through JSONUtils, and carried across a Parcel after the
 * superclass fields. fromJSON needs an envelope with a "feed" child, and parseSubJSON then fills
 * h5Info from that child.
 */
package com.bralefen.bean.feed;

import android.os.Parcel;
import android.os.Parcelable;

import com.engine.utils.JSONUtils;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class WebDynamicFeed extends BaseFocusFeed {
    public List<Image> images;
    public H5Info h5Info;

    public WebDynamicFeed() {
        type = 20;
    }

    /**
     * A null envelope or a missing "feed" object gives null rather than an empty instance.
     */
    public static WebDynamicFeed fromJSON(JSONObject json) {
        if (json == null) {
            return null;
        }
        JSONObject feedObject = json.optJSONObject("feed");
        if (feedObject == null) {
            return null;
        }
        WebDynamicFeed result = new WebDynamicFeed();
        result.parseJSON(json, feedObject);
        return result;
    }

    @Override
    protected JSONObject createFeedJSON() {
        JSONObject result = super.createFeedJSON();
        // The key is written only when h5Info is set. A serialization error is printed, and the
        // rest of the object is still returned.
        if (h5Info != null) {
            try {
                result.put("h5Info", JSONUtils.toJson(h5Info));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    @Override
    protected void parseSubJSON(JSONObject json, JSONObject feedObject) {
        // The nested value is taken in string form and mapped to H5Info by JSONUtils.fromJson.
        h5Info = JSONUtils.fromJson(H5Info.class, feedObject.optString("h5Info"));
    }

    /**
     * Reads h5Info after the superclass data, mirroring writeToParcel, which writes it after
     * super.writeToParcel.
     */
    protected WebDynamicFeed(Parcel in, int version) {
        super(in, version);
        this.h5Info = (H5Info)in.readParcelable(H5Info.class.getClassLoader());
    }

    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeParcelable(this.h5Info, flags);
    }

    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<WebDynamicFeed> CREATOR = new Parcelable.Creator<WebDynamicFeed>() {
        @Override
        public WebDynamicFeed createFromParcel(Parcel source) {
            return new WebDynamicFeed(source, source.readInt());
        }

        @Override
        public WebDynamicFeed[] newArray(int size) {
            return new WebDynamicFeed[size];
        }
    };

}
