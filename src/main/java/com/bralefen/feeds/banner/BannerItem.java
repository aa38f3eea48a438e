package com.bralefen.feeds.banner;

import android.os.Parcel;
import android.os.Parcelable;

import com.bralefen.bean.feed.IReport;

import org.json.JSONObject;

/**
 * One page of a banner in the feed lists: its name, picture and the link it opens, and where it is
 * shown (first and second source, for the reports). Like a feed, it is reported as exposed at most
 * once every ten seconds.
 */
public class BannerItem implements Parcelable, IReport {
    public String name;
    public String image;
    public String target;
    public String firstSource;
    public String secondSource;

    private long reportTime;

    public BannerItem() {
    }

    protected BannerItem(Parcel in) {
        name = in.readString();
        image = in.readString();
        target = in.readString();
        firstSource = in.readString();
        secondSource = in.readString();
    }

    public static BannerItem fromJSON(JSONObject json) {
        BannerItem item = new BannerItem();
        item.name = json.optString("name");
        item.image = json.optString("image");
        item.target = json.optString("target");
        return item;
    }

    @Override
    public boolean isAllowReport() {
        return System.currentTimeMillis() - reportTime > 10 * 1000;
    }

    @Override
    public void reportExposure() {
        reportTime = System.currentTimeMillis();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeString(image);
        dest.writeString(target);
        dest.writeString(firstSource);
        dest.writeString(secondSource);
    }

    public static final Creator<BannerItem> CREATOR = new Creator<BannerItem>() {
        @Override
        public BannerItem createFromParcel(Parcel source) {
            return new BannerItem(source);
        }

        @Override
        public BannerItem[] newArray(int size) {
            return new BannerItem[size];
        }
    };
}
