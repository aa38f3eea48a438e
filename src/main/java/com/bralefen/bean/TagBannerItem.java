package com.bralefen.bean;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

/**
 * One tag of a tags banner: its name, picture and where a tap leads.
 */
public class TagBannerItem implements Parcelable {

    public String name;
    public String image;
    public String target;

    public TagBannerItem() {
    }

    /**
     * Null for a missing object; missing keys read as org.json defaults ("", 0, false).
     */
    public static TagBannerItem fromJson(JSONObject json) {
        if (json == null) {
            return null;
        }
        TagBannerItem bean = new TagBannerItem();
        bean.name = json.optString("name");
        bean.image = json.optString("image");
        bean.target = json.optString("target");
        return bean;
    }

    protected TagBannerItem(Parcel in) {
        this.name = in.readString();
        this.image = in.readString();
        this.target = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.name);
        dest.writeString(this.image);
        dest.writeString(this.target);
    }

    public static final Creator<TagBannerItem> CREATOR = new Creator<TagBannerItem>() {
        @Override
        public TagBannerItem createFromParcel(Parcel source) {
            return new TagBannerItem(source);
        }

        @Override
        public TagBannerItem[] newArray(int size) {
            return new TagBannerItem[size];
        }
    };
}
