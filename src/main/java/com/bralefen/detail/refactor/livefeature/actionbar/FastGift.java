package com.bralefen.detail.refactor.livefeature.actionbar;

import android.os.Parcel;
import android.os.Parcelable;

import com.bralefen.detail.gift.model.GiftModel;

/**
 * The fast gift of the watch page's bottom bar (the room's "external gift"): one gift, sent in a
 * fixed amount with one tap, with a bubble text shown above its button. id names the activity
 * that offers it; platform is the gift's platform number.
 */
public class FastGift implements Parcelable {

    public String id;
    public String giftid;
    public String giftname;
    public String icon;
    public int amount;
    public String platform;
    public String bubbleText;

    public FastGift() {
    }

    public String getGiftid() {
        return giftid;
    }

    public String getGiftname() {
        return giftname;
    }

    public int getAmount() {
        return amount;
    }

    public String getPlatform() {
        return platform;
    }

    /** The gift as the send path takes it, priced at price. */
    public GiftModel toGiftModel(long price) {
        GiftModel model = new GiftModel();
        model.giftid = giftid;
        model.giftname = giftname;
        model.icon = icon;
        model.platform = platform;
        model.amount = price;
        return model;
    }

    protected FastGift(Parcel in) {
        id = in.readString();
        giftid = in.readString();
        giftname = in.readString();
        icon = in.readString();
        amount = in.readInt();
        platform = in.readString();
        bubbleText = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(giftid);
        dest.writeString(giftname);
        dest.writeString(icon);
        dest.writeInt(amount);
        dest.writeString(platform);
        dest.writeString(bubbleText);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<FastGift> CREATOR = new Creator<FastGift>() {
        @Override
        public FastGift createFromParcel(Parcel in) {
            return new FastGift(in);
        }

        @Override
        public FastGift[] newArray(int size) {
            return new FastGift[size];
        }
    };
}
