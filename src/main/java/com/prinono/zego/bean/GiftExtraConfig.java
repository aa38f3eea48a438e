package com.prinono.zego.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.bralefen.detail.gift.FilterItem;

import java.util.ArrayList;

/**
 * The gift filter that the room's host sync pushes under "gift_extra_config": the gift list
 * entries the panel shows for this room, in place of the filter fetched for the anchor.
 */
public class GiftExtraConfig implements Parcelable {

    public ArrayList<FilterItem> list = new ArrayList<>();

    public GiftExtraConfig() {
    }

    protected GiftExtraConfig(Parcel in) {
        ArrayList<FilterItem> read = in.createTypedArrayList(FilterItem.CREATOR);
        list = read != null ? read : new ArrayList<>();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeTypedList(list);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<GiftExtraConfig> CREATOR = new Creator<GiftExtraConfig>() {
        @Override
        public GiftExtraConfig createFromParcel(Parcel source) {
            return new GiftExtraConfig(source);
        }

        @Override
        public GiftExtraConfig[] newArray(int size) {
            return new GiftExtraConfig[size];
        }
    };
}
