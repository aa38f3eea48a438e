/*
 * Holds the entrance data for a gift wall and a gift wish list, and moves it across Android
 * Parcels. The data is jump links for full and half layouts, two background skin links, and two
 * item lists. Each of the three classes writes its fields in one fixed order in writeToParcel and
 * reads them back in that same order in its Parcel constructor, which its CREATOR calls. The outer
 * bean writes and reads both lists through the items' own CREATORs, so each item class must also
 * keep its write and read orders matched.
 */
package com.bralefen.giftnew.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.lidroid.xutils.BaseBean;

import java.util.List;

public class GiftWallEntranceBean extends BaseBean {
    public String jumpUrlFull;
    public String jumpUrlHalf;
    public String giftWishJumpUrlHalf;
    public String giftWishJumpUrlFull;
    public String  giftWallBgSkinPersonalUrl;
    public String  giftWallBgSkinGiftPanelUrl;
    /**
     * Either list may be null: writeTypedList writes a null marker and createTypedArrayList gives
     * null back, so a null list stays null after a round trip.
     */
    public List<GiftWallItem> giftWallList;
    public List<GiftWishItem> giftWishList;

    /**
     * One gift wall entry. Unlike the wish item, it carries a list of icon links, not a single
     * link.
     */
    public static class GiftWallItem implements Parcelable {
        public String type;
        public String name;
        public List<String> iconList;

        public int lightNum;
        public int totalNum;

        public GiftWallItem() {
        }

        @Override
        public int describeContents() {
            // 0 means the parcelled content holds no file descriptors.
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(this.type);
            dest.writeString(this.name);
            // A null iconList is written as a null marker and createStringArrayList returns null
            // for it, so null survives; an empty list comes back empty.
            dest.writeStringList(this.iconList);
            dest.writeInt(this.lightNum);
            dest.writeInt(this.totalNum);
        }

        /**
         * The reads must follow writeToParcel's exact order. A field added in one place but not at
         * the same position in the other makes every later value come from the wrong bytes.
         */
        protected GiftWallItem(Parcel in) {
            this.type = in.readString();
            this.name = in.readString();
            this.iconList = in.createStringArrayList();
            this.lightNum = in.readInt();
            this.totalNum = in.readInt();
        }

        public static final Creator<GiftWallItem> CREATOR = new Creator<GiftWallItem>() {
            @Override
            public GiftWallItem createFromParcel(Parcel source) {
                return new GiftWallItem(source);
            }

            @Override
            public GiftWallItem[] newArray(int size) {
                return new GiftWallItem[size];
            }
        };
    }

    public static class GiftWishItem implements Parcelable {
        public String type ;
        public String name;
        public String icon;

        public int lightNum;
        public int totalNum;

        public GiftWishItem() {
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(this.type);
            dest.writeString(this.name);
            dest.writeString(this.icon);
            dest.writeInt(this.lightNum);
            dest.writeInt(this.totalNum);
        }

        /**
         * Same rule as the wall item: the reads mirror writeToParcel field for field, strings
         * first, then the two ints.
         */
        protected GiftWishItem(Parcel in) {
            this.type = in.readString();
            this.name = in.readString();
            this.icon = in.readString();
            this.lightNum = in.readInt();
            this.totalNum = in.readInt();
        }

        public static final Creator<GiftWishItem> CREATOR = new Creator<GiftWishItem>() {
            @Override
            public GiftWishItem createFromParcel(Parcel source) {
                return new GiftWishItem(source);
            }

            @Override
            public GiftWishItem[] newArray(int size) {
                return new GiftWishItem[size];
            }
        };
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(this.jumpUrlFull);
        dest.writeString(this.jumpUrlHalf);
        dest.writeString(this.giftWishJumpUrlHalf);
        dest.writeString(this.giftWishJumpUrlFull);
        dest.writeString(this.giftWallBgSkinPersonalUrl);
        dest.writeString(this.giftWallBgSkinGiftPanelUrl);
        dest.writeTypedList(this.giftWallList);
        dest.writeTypedList(this.giftWishList);
    }

    public GiftWallEntranceBean() {
    }

    protected GiftWallEntranceBean(Parcel in) {
        this.jumpUrlFull = in.readString();
        this.jumpUrlHalf = in.readString();
        this.giftWishJumpUrlHalf = in.readString();
        this.giftWishJumpUrlFull = in.readString();
        this.giftWallBgSkinPersonalUrl = in.readString();
        this.giftWallBgSkinGiftPanelUrl = in.readString();
        // Each element is rebuilt by GiftWallItem.CREATOR, so it depends on that class's read
        // order matching its write order.
        this.giftWallList = in.createTypedArrayList(GiftWallItem.CREATOR);
        this.giftWishList = in.createTypedArrayList(GiftWishItem.CREATOR);
    }

    /**
     * Parcel-based transfers rebuild the bean through this CREATOR; newArray returns an array of
     * the requested size with every slot null.
     */
    public static final Creator<GiftWallEntranceBean> CREATOR = new Creator<GiftWallEntranceBean>() {
        @Override
        public GiftWallEntranceBean createFromParcel(Parcel source) {
            return new GiftWallEntranceBean(source);
        }

        @Override
        public GiftWallEntranceBean[] newArray(int size) {
            return new GiftWallEntranceBean[size];
        }
    };
}
