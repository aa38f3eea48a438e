package com.bralefen.topic.model.category;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

/**
 * How one section of a category page is shown: show_style "section" marks its feeds as section
 * styled, "grid" shows them as a grid under a title row.
 */
public class FeedsSetting implements Parcelable {
    public String show_style;

    public FeedsSetting() {
    }

    public boolean isGrid() {
        return "grid".equals(show_style);
    }

    public static FeedsSetting fromJSON(JSONObject json) {
        if (json == null) {
            return null;
        }
        FeedsSetting setting = new FeedsSetting();
        setting.show_style = json.optString("show_style");
        return setting;
    }

    protected FeedsSetting(Parcel in) {
        show_style = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(show_style);
    }

    public static final Creator<FeedsSetting> CREATOR = new Creator<FeedsSetting>() {
        @Override
        public FeedsSetting createFromParcel(Parcel source) {
            return new FeedsSetting(source);
        }

        @Override
        public FeedsSetting[] newArray(int size) {
            return new FeedsSetting[size];
        }
    };
}
