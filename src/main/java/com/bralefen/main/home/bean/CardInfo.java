package com.bralefen.main.home.bean;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

/**
 * One card of a feed's card list.
 */
public class CardInfo implements Parcelable {

    public String title;
    public String content;
    public String icon;
    public String image;
    public String target;
    public String guide;
    /** The ad's report parameter, for a card that is an ad. */
    public String ad_param;
    /** Where the card is shown (page and module), for the reports; not parceled. */
    public String firstSource;
    public String secondSource;

    public CardInfo() {
    }

    /**
     * Null for a missing object; missing keys read as org.json defaults ("", 0, false).
     */
    public static CardInfo fromJson(JSONObject json) {
        if (json == null) {
            return null;
        }
        CardInfo bean = new CardInfo();
        bean.title = json.optString("title");
        bean.content = json.optString("content");
        bean.icon = json.optString("icon");
        bean.image = json.optString("image");
        bean.target = json.optString("target");
        bean.guide = json.optString("guide");
        bean.ad_param = json.optString("ad_param");
        return bean;
    }

    protected CardInfo(Parcel in) {
        this.title = in.readString();
        this.content = in.readString();
        this.icon = in.readString();
        this.image = in.readString();
        this.target = in.readString();
        this.guide = in.readString();
        this.ad_param = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.title);
        dest.writeString(this.content);
        dest.writeString(this.icon);
        dest.writeString(this.image);
        dest.writeString(this.target);
        dest.writeString(this.guide);
        dest.writeString(this.ad_param);
    }

    public static final Creator<CardInfo> CREATOR = new Creator<CardInfo>() {
        @Override
        public CardInfo createFromParcel(Parcel source) {
            return new CardInfo(source);
        }

        @Override
        public CardInfo[] newArray(int size) {
            return new CardInfo[size];
        }
    };
}
