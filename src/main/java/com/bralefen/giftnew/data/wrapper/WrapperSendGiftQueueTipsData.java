/*
 * Pairs a gift model with a chat gift object and two display flags, so the three can travel across
 * Parcels as one object. Both wrapped objects are written with writeParcelable and read back, in
 * the same order, with the class loaders of their declared types.
 */
package com.bralefen.giftnew.data.wrapper;

import android.os.Parcel;
import android.os.Parcelable;

import com.bralefen.bean.chat.ChatGift;
import com.bralefen.detail.gift.model.GiftModel;

/**
 * 装饰送礼队列提示数据
 */
public class WrapperSendGiftQueueTipsData implements Parcelable {

    public GiftModel giftModel;
    public ChatGift chatBean;
    /**
     * The two-argument constructor keeps these defaults: the show flag true and the repeat flag
     * false.
     */
    public boolean isShowGiftAn = true;
    public boolean isCustomRepeat = false;

    public WrapperSendGiftQueueTipsData(GiftModel giftModel, ChatGift chatBean) {
        this.giftModel = giftModel;
        this.chatBean = chatBean;
    }

    public WrapperSendGiftQueueTipsData(GiftModel giftModel, ChatGift chatBean, boolean isShowGiftAn, boolean isCustomRepeat) {
        this.giftModel = giftModel;
        this.chatBean = chatBean;
        this.isShowGiftAn = isShowGiftAn;
        this.isCustomRepeat = isCustomRepeat;
    }


    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(this.giftModel, flags);
        dest.writeParcelable(this.chatBean, flags);
        // Each flag takes one byte, 1 for true and 0 for false; on reading, any non-zero byte
        // counts as true.
        dest.writeByte(this.isShowGiftAn ? (byte) 1 : (byte) 0);
        dest.writeByte(this.isCustomRepeat ? (byte) 1 : (byte) 0);
    }

    protected WrapperSendGiftQueueTipsData(Parcel in) {
        // readParcelable returns null where null was written, so either object may come back null.
        this.giftModel = in.readParcelable(GiftModel.class.getClassLoader());
        this.chatBean = in.readParcelable(ChatGift.class.getClassLoader());
        this.isShowGiftAn = in.readByte() != 0;
        this.isCustomRepeat = in.readByte() != 0;
    }

    public static final Creator<WrapperSendGiftQueueTipsData> CREATOR = new Creator<WrapperSendGiftQueueTipsData>() {
        @Override
        public WrapperSendGiftQueueTipsData createFromParcel(Parcel source) {
            return new WrapperSendGiftQueueTipsData(source);
        }

        @Override
        public WrapperSendGiftQueueTipsData[] newArray(int size) {
            return new WrapperSendGiftQueueTipsData[size];
        }
    };
}
