/*
 * Holds the data for a gift wall mini card and parcels it: skin and icon URLs, a light count with
 * its text form, jump URLs and a list of gift wish items. Three paths share one layout: the Parcel
 * constructor, readFromParcel for refilling an existing instance, and writeToParcel on the write
 * side. All three must keep the same order, with the typed list between gift_wish_jump_url_full
 * and mini_url. GiftWishMiniCardItem parcels its own seven fields and is rebuilt through an item
 * instance's CREATOR.
 */
package com.bralefen.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class GiftWallMiniCardBean implements Parcelable {
    public ArrayList<GiftWishMiniCardItem> gift_wish_list;
    public String bg_skin_personal_url;
    public String default_icon;
    public String bg_skin_gift_panel_url;
    public String light_num_str;
    public int light_num;
    public String type;
    public String name;
    public int version;
    public String jump_url_half;
    public String jump_url_full;
    public String gift_wish_jump_url_half;
    public String gift_wish_jump_url_full;
    public String mini_url;

    /**
     * This is an inner class, so new GiftWishMiniCardItem() compiles only where an enclosing
     * GiftWallMiniCardBean instance is in scope, as it is in the readers below.
     */
    public class GiftWishMiniCardItem implements Parcelable {
        public String icon;
        public String name;
        public String endTime;
        public int id;
        public int amount;
        public int lightNum;
        public int totalNum;

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // The order is three strings, then id, amount, lightNum and totalNum. The Parcel
            // constructor reads them back in that same order.
            dest.writeString(this.icon);
            dest.writeString(this.name);
            dest.writeString(this.endTime);
            dest.writeInt(this.id);
            dest.writeInt(this.amount);
            dest.writeInt(this.lightNum);
            dest.writeInt(this.totalNum);
        }

        public GiftWishMiniCardItem() {
        }

        protected GiftWishMiniCardItem(Parcel in) {
            this.icon = in.readString();
            this.name = in.readString();
            this.endTime = in.readString();
            this.id = in.readInt();
            this.amount = in.readInt();
            this.lightNum = in.readInt();
            this.totalNum = in.readInt();
        }

        /**
         * CREATOR is an instance field, so the readers create a throwaway item just to reach it.
         */
        public final Creator<GiftWishMiniCardItem> CREATOR = new Creator<GiftWishMiniCardItem>() {
            @Override
            public GiftWishMiniCardItem createFromParcel(Parcel source) {
                return new GiftWishMiniCardItem(source);
            }

            @Override
            public GiftWishMiniCardItem[] newArray(int size) {
                return new GiftWishMiniCardItem[size];
            }
        };
    }

    /**
     * Refills this instance in place from a Parcel, using the same order as the Parcel
     * constructor. Any change to writeToParcel must be mirrored here and in the constructor.
     */
    public void readFromParcel(Parcel source) {
        this.bg_skin_personal_url = source.readString();
        this.default_icon = source.readString();
        this.bg_skin_gift_panel_url = source.readString();
        this.light_num_str = source.readString();
        this.light_num = source.readInt();
        this.type = source.readString();
        this.name = source.readString();
        this.version = source.readInt();
        this.jump_url_half = source.readString();
        this.jump_url_full = source.readString();
        this.gift_wish_jump_url_half = source.readString();
        this.gift_wish_jump_url_full = source.readString();
        // createTypedArrayList reads the list that writeTypedList wrote. A list written as null
        // comes back as null.
        this.gift_wish_list = source.createTypedArrayList(new GiftWishMiniCardItem().CREATOR);
        this.mini_url = source.readString();
    }

    public GiftWallMiniCardBean() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.bg_skin_personal_url);
        dest.writeString(this.default_icon);
        dest.writeString(this.bg_skin_gift_panel_url);
        dest.writeString(this.light_num_str);
        dest.writeInt(this.light_num);
        dest.writeString(this.type);
        dest.writeString(this.name);
        dest.writeInt(this.version);
        dest.writeString(this.jump_url_half);
        dest.writeString(this.jump_url_full);
        dest.writeString(this.gift_wish_jump_url_half);
        dest.writeString(this.gift_wish_jump_url_full);
        // The list sits between the jump URLs and mini_url, so both readers must read it at
        // exactly that position.
        dest.writeTypedList(this.gift_wish_list);
        dest.writeString(this.mini_url);
    }

    protected GiftWallMiniCardBean(Parcel in) {
        this.bg_skin_personal_url = in.readString();
        this.default_icon = in.readString();
        this.bg_skin_gift_panel_url = in.readString();
        this.light_num_str = in.readString();
        this.light_num = in.readInt();
        this.type = in.readString();
        this.name = in.readString();
        this.version = in.readInt();
        this.jump_url_half = in.readString();
        this.jump_url_full = in.readString();
        this.gift_wish_jump_url_half = in.readString();
        this.gift_wish_jump_url_full = in.readString();
        this.gift_wish_list = in.createTypedArrayList(new GiftWishMiniCardItem().CREATOR);
        this.mini_url = in.readString();
    }

    /**
     * The Android framework looks up this static field to rebuild the card from a Parcel.
     */
    public static final Creator<GiftWallMiniCardBean> CREATOR = new Creator<GiftWallMiniCardBean>() {
        @Override
        public GiftWallMiniCardBean createFromParcel(Parcel source) {
            return new GiftWallMiniCardBean(source);
        }

        @Override
        public GiftWallMiniCardBean[] newArray(int size) {
            return new GiftWallMiniCardBean[size];
        }
    };
}
