/*
 * Models a video entry in the focus feed: the clip URL, watermark, optional MV data, an optional
 * nested origin feed, duration, animation and collection details. Instances come either from a
 * JSON envelope whose "feed" child holds the fields, through fromJSON and the parseSubJSON
 * override, or from a Parcel through CREATOR. createFeedJSON turns the same fields back into JSON.
 * The Parcel path writes the fields in a fixed order that the reading constructor must mirror
 * exactly.
 */
package com.bralefen.bean.feed;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.engine.utils.JSONUtils;
import com.bralefen.bean.MVBean;

import org.json.JSONException;
import org.json.JSONObject;

public class VideoFeed extends BaseFocusFeed {

    /**
     * These are the values stored in mode; of them, only MODE_RECORDE_VIDEO is tested here, by
     * isRecordFromLive.
     */
    public static final int MODE_VIDEO = 1;
    public static final int MODE_RECORDE_VIDEO = 2;
    public static final int MODE_MV = 3;
    public static final int MODE_ID_VIDEO = 4;
    public int mode;
    public String mp4;
    public String watermark;
    public MVBean mv;
    public BaseFocusFeed origin;
    public long duration;
    public int origin_status;
    public String anim;
    public String collection_id;
    public String collection_name;

    public VideoFeed() {
        // Every instance built through this constructor gets the type tag 4, including those
        // created by fromJSON.
        type = 4;
    }

    /**
     * Returns null when the envelope is null or has no "feed" object, so callers must handle a
     * null result rather than an empty feed.
     */
    public static VideoFeed fromJSON(JSONObject json) {
        if (json == null) {
            return null;
        }
        JSONObject feedObject = json.optJSONObject("feed");
        if (feedObject == null) {
            return null;
        }
        VideoFeed result = new VideoFeed();
        result.parseJSON(json, feedObject);
        return result;
    }

    @Override
    protected JSONObject createFeedJSON() {
        JSONObject result = super.createFeedJSON();
        try {
            result.put("mode", mode);
            result.put("mp4", mp4);
            result.put("watermark", watermark);
            // Nested objects are added only when present, so a missing mv or origin produces no
            // key at all instead of a JSON null.
            if (mv != null) {
                result.put("mv", JSONUtils.toJson(mv));
            }
            if (origin != null) {
                result.put("origin", origin.toJSON());
            }
            result.put("duration", duration);
            result.put("origin_status", origin_status);
            result.put("anim", anim);
            result.put("collection_id", collection_id);
            result.put("collection_name", collection_name);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Picks the first usable label in this order: recommend if non-empty, then title, then the
     * origin author's verified name for a recording of a live stream that has an origin, else this
     * feed's own author. For example, recommend "" with title "Evening set" yields "Evening set".
     */
    public String getDisplayText() {
        if (!TextUtils.isEmpty(recommend)) {
            return recommend;
        }
        if (!TextUtils.isEmpty(title)) {
            return title;
        }
        if (isRecordFromLive() && origin != null) {
            return origin.author.getVerifiedName();
        }
        return author.getVerifiedName();
    }

    /**
     * Compares origin_status against the fixed value 2 only.
     */
    public boolean isOriginDeleted() {
        return origin_status == 2;
    }

    public boolean isRecordFromLive() {
        return mode == MODE_RECORDE_VIDEO;
    }

    @Override
    protected void parseSubJSON(JSONObject json, JSONObject feedObject) {
        mode = feedObject.optInt("mode");
        mp4 = feedObject.optString("mp4");
        watermark = feedObject.optString("watermark");
        mv = MVBean.fromJSON(feedObject.optJSONObject("mv"));
        duration = feedObject.optLong("duration");
        JSONObject originObject = feedObject.optJSONObject("origin");
        if (originObject != null) {
            // The origin is parsed through the base-class factory, so its concrete subtype follows
            // the nested JSON. Without an "origin" object, the field keeps whatever value it
            // already had.
            origin = BaseFocusFeed.parseBaseFocusFeed(originObject);
        }
        origin_status = feedObject.optInt("origin_status");
        // org.json optString returns the text "null" for a JSON null value, so that text is mapped
        // back to a Java null instead of being kept as a four-letter string.
        anim = "null".equals(feedObject.optString("anim")) ? null : feedObject.optString("anim");
        collection_id = feedObject.optString("collection_id");
        collection_name = feedObject.optString("collection_name");
    }

    /**
     * Reads the fields after the superclass part, in exactly the order writeToParcel writes them;
     * reordering one side alone would shift every later value.
     */
    protected VideoFeed(Parcel in, int version) {
        super(in, version);
        this.mode = in.readInt();
        this.mp4 = in.readString();
        this.watermark = in.readString();
        this.mv = in.readParcelable(MVBean.class.getClassLoader());
        this.origin = in.readParcelable(BaseFocusFeed.class.getClassLoader());
        this.duration = in.readLong();
        this.origin_status = in.readInt();
        this.anim = in.readString();
        this.collection_id = in.readString();
        this.collection_name = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeInt(this.mode);
        dest.writeString(this.mp4);
        dest.writeString(this.watermark);
        dest.writeParcelable(this.mv, flags);
        dest.writeParcelable(this.origin, flags);
        dest.writeLong(this.duration);
        dest.writeInt(this.origin_status);
        dest.writeString(this.anim);
        dest.writeString(this.collection_id);
        dest.writeString(this.collection_name);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<VideoFeed> CREATOR = new Parcelable.Creator<VideoFeed>() {
        @Override
        public VideoFeed createFromParcel(Parcel source) {
            // The leading int is read here and handed to the constructor as the version, so the
            // parcel must start with it, ahead of the superclass data.
            return new VideoFeed(source, source.readInt());
        }

        @Override
        public VideoFeed[] newArray(int size) {
            return new VideoFeed[size];
        }
    };
}
