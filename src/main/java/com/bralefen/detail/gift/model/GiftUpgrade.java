package com.bralefen.detail.gift.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The upgrade progress of a gift that levels up as it is sent (GiftPropertyModel.gift_upgrade; a gift
 * with one is a progress gift). (Written from another list with only what the gift beans need.)
 */
public class GiftUpgrade implements Parcelable {

    public GiftUpgrade() {
    }

    protected GiftUpgrade(Parcel in) {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
    }

    public static final Creator<GiftUpgrade> CREATOR = new Creator<GiftUpgrade>() {
        @Override
        public GiftUpgrade createFromParcel(Parcel source) {
            return new GiftUpgrade(source);
        }

        @Override
        public GiftUpgrade[] newArray(int size) {
            return new GiftUpgrade[size];
        }
    };
}
