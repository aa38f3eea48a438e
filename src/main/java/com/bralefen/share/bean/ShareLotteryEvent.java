/*
 * Carries a request to show either the lottery or the share view between Android components as a
 * Parcelable, made of a type flag and three strings. writeToParcel and the Parcel constructor use
 * the same order: type, relateid, resourceType, url. CREATOR rebuilds instances in that order.
 */
package com.bralefen.share.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class ShareLotteryEvent implements Parcelable {

    public static final int TYPE_SHOW_LOTTERY = 0;

    public static final int TYPE_SHOW_SHARE = 1;

    public int type = TYPE_SHOW_LOTTERY;

    public String relateid;
    public String url;
    public String resourceType;

    public ShareLotteryEvent(int type) {
        this.type = type;
    }

    /**
     * The read order must match writeToParcel, not the field declaration order. Reading url before
     * resourceType would silently swap their values.
     */
    protected ShareLotteryEvent(Parcel in) {
        type = in.readInt();
        relateid = in.readString();
        resourceType = in.readString();
        url = in.readString();
    }

    public static final Creator<ShareLotteryEvent> CREATOR = new Creator<ShareLotteryEvent>() {
        @Override
        public ShareLotteryEvent createFromParcel(Parcel in) {
            return new ShareLotteryEvent(in);
        }

        @Override
        public ShareLotteryEvent[] newArray(int size) {
            return new ShareLotteryEvent[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(type);
        dest.writeString(relateid);
        dest.writeString(resourceType);
        dest.writeString(url);
    }
    /**
     * Always sets TYPE_SHOW_LOTTERY. Use the int constructor to get TYPE_SHOW_SHARE.
     */
    public ShareLotteryEvent(String relateid, String resourceType, String url) {
        this.relateid = relateid;
        this.resourceType = resourceType;
        this.url = url;
        this.type = TYPE_SHOW_LOTTERY;
    }
}
