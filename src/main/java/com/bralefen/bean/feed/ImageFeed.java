/*
 * Represents a feed item of type 3 that carries a list of images. fromJSON requires a nested feed
 * object and hands both objects to the inherited parseJSON. parseSubJSON reads the images array
 * from the feed object, and createFeedJSON adds the images back when the feed is serialised.
 * Parceling appends the typed image list after the base fields.
 */
package com.bralefen.bean.feed;

import android.os.Parcel;
import android.os.Parcelable;

import com.engine.utils.JSONUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ImageFeed extends BaseFocusFeed {

    public List<Image> images;

    public ImageFeed() {
        this.type = 3;
    }

    /**
     * Returns null for a null input, or when the feed key does not hold an object.
     */
    public static ImageFeed fromJSON(JSONObject jsonObject) {
        if (jsonObject == null) {
            return null;
        }
        JSONObject jsonfeed = jsonObject.optJSONObject("feed");
        if (jsonfeed == null) {
            return null;
        }
        ImageFeed imageFeed = new ImageFeed();
        imageFeed.parseJSON(jsonObject, jsonfeed);
        return imageFeed;
    }

    @Override
    protected JSONObject createFeedJSON() {
        JSONObject obj = super.createFeedJSON();
        if (images != null && images.size() > 0) {
            try {
                // If this put throws JSONException, the trace is printed and the object is
                // returned without images; a null or empty list also leaves the key out.
                obj.put("images", JSONUtils.toJson(images));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return obj;
    }

    @Override
    protected void parseSubJSON(JSONObject jsonObject, JSONObject jsonfeed) {
        JSONArray imagesJson = jsonfeed.optJSONArray("images");
        // A missing or empty array leaves images untouched, which is null on a fresh instance.
        // Elements for which Image.fromJSON returns null are skipped.
        if (imagesJson != null && imagesJson.length() > 0) {
            List<Image> sub = new ArrayList<Image>();
            int size = imagesJson.length();
            for (int j = 0; j < size; ++j) {
                Image image = Image.fromJSON(imagesJson.optJSONObject(j));
                if (image != null) {
                    sub.add(image);
                }
            }
            this.images = sub;
        }
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeTypedList(this.images);
    }

    protected ImageFeed(Parcel in, int type) {
        super(in, type);
        this.images = in.createTypedArrayList(Image.CREATOR);
    }

    public static final Parcelable.Creator<ImageFeed> CREATOR = new Parcelable.Creator<ImageFeed>() {
        @Override
        public ImageFeed createFromParcel(Parcel source) {
            // One int is read before the base fields and passed in as the type, so the Parcel must
            // hold that int at this position.
            return new ImageFeed(source, source.readInt());
        }

        @Override
        public ImageFeed[] newArray(int size) {
            return new ImageFeed[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }
}
