package com.bralefen.bean.comment;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

/**
 * A gift as a gift message carries it (ChatJsonUtils.parseGiftBean, GiftModel.toGiftBean): what it
 * is (id, name, price, pictures, subtype), its property (how it is played) and the details of this
 * sending (relativeInfo, interactive_info). The is... checks read the subtype or ask the property.
 */
public class GiftBean implements Parcelable {

    /**
     * Subtypes: 1 red packet, 2 gift, 3 sun gift, 4 welfare, 5 PK free gift, 8 send-together gift.
     */
    public static final int TYPE_REDPACKET = 1;
    public static final int TYPE_GIFT = 2;
    public static final int TYPE_SUN = 3;
    public static final int TYPE_WELFARE = 4;
    public static final int TYPE_PK_FREE = 5;
    public static final int TYPE_SEND_TOGETHER_GIFT = 8;

    public String giftid;
    public String giftname;
    public long amount;
    public String icon;
    public String pic;
    public String content;
    public String platform;
    public String addtime;
    public String modtime;
    public long discount;
    public int subtype;
    public int bgId;
    public int ordernum;
    public boolean is_show;
    public String get_extra;
    public String check_version;
    public int repeatNum;
    public GiftPropertyBean property;
    public GiftRelativeInfo relativeInfo;
    public GiftInteractiveInfo interactive_info;
    /**
     * When a guard gift was added, in the server's seconds, and on this device, in milliseconds.
     */
    public long addGuardTime;
    public long localAddTime;

    public GiftBean() {
    }

    /**
     * Anything but a red packet, a sun gift or a welfare gift.
     */
    public boolean isGift() {
        return subtype != TYPE_SUN && subtype != TYPE_REDPACKET && subtype != TYPE_WELFARE;
    }

    public boolean isSunGift() {
        return subtype == TYPE_SUN;
    }

    public boolean isPKFreeGift() {
        return subtype == TYPE_PK_FREE;
    }

    public boolean isSendTogetherGift() {
        return subtype == TYPE_SEND_TOGETHER_GIFT;
    }

    public boolean isCombo() {
        return property != null && property.isComboGift();
    }

    public boolean isPngGroup() {
        return property != null && property.isPngGroupGift();
    }

    public boolean isH264() {
        return property != null && property.isH264Gift();
    }

    public boolean isWebm() {
        return property != null && property.isWebm();
    }

    public boolean isAndroidFaceU() {
        return property != null && property.isAndroidFaceU();
    }

    public boolean isAndroidInteractive() {
        return property != null && property.isAndroidInteractive();
    }

    public boolean isAndroidTuya() {
        return property != null && property.isAndroidTuya();
    }

    public boolean is3DGift() {
        return property != null && property.is3DGift();
    }

    public boolean isVirtualGift() {
        return property != null && property.isVirtualGift();
    }

    /** A gift that starts a virtual PK fight (its sending carries the fight). */
    public boolean isVirtualPKGift() {
        return relativeInfo != null && relativeInfo.virtualFight != null;
    }

    /** The picture the gift's animation shows: its pic, else its icon. */
    public String getAnimPic() {
        return TextUtils.isEmpty(pic) ? icon : pic;
    }

    public boolean isSupportRepeatSendGift() {
        return property != null && property.isSupportRepeatSendGift();
    }

    /**
     * A send-together gift that carries its own send-together setting, so it is played as a
     * round of its own.
     */
    public boolean isSendTogetherGiftSingle() {
        return isSendTogetherGift() && property != null && property.property_android != null
                && property.property_android.send_together != null;
    }

    /** A gift whose property names a buff type. */
    public boolean isBuffGift() {
        return property != null && !TextUtils.isEmpty(property.buff_type);
    }

    /** The skin this sending of the gift is played with; 0 without relative info. */
    public int getSkinIndex() {
        return relativeInfo == null ? 0 : relativeInfo.getSkinIndex();
    }

    protected GiftBean(Parcel in) {
        this.giftid = in.readString();
        this.giftname = in.readString();
        this.amount = in.readLong();
        this.icon = in.readString();
        this.pic = in.readString();
        this.content = in.readString();
        this.platform = in.readString();
        this.addtime = in.readString();
        this.modtime = in.readString();
        this.discount = in.readLong();
        this.subtype = in.readInt();
        this.bgId = in.readInt();
        this.ordernum = in.readInt();
        this.is_show = in.readByte() != 0;
        this.get_extra = in.readString();
        this.check_version = in.readString();
        this.repeatNum = in.readInt();
        this.property = in.readParcelable(GiftPropertyBean.class.getClassLoader());
        this.relativeInfo = in.readParcelable(GiftRelativeInfo.class.getClassLoader());
        this.interactive_info = in.readParcelable(GiftInteractiveInfo.class.getClassLoader());
        this.addGuardTime = in.readLong();
        this.localAddTime = in.readLong();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.giftid);
        dest.writeString(this.giftname);
        dest.writeLong(this.amount);
        dest.writeString(this.icon);
        dest.writeString(this.pic);
        dest.writeString(this.content);
        dest.writeString(this.platform);
        dest.writeString(this.addtime);
        dest.writeString(this.modtime);
        dest.writeLong(this.discount);
        dest.writeInt(this.subtype);
        dest.writeInt(this.bgId);
        dest.writeInt(this.ordernum);
        dest.writeByte(this.is_show ? (byte) 1 : (byte) 0);
        dest.writeString(this.get_extra);
        dest.writeString(this.check_version);
        dest.writeInt(this.repeatNum);
        dest.writeParcelable(this.property, flags);
        dest.writeParcelable(this.relativeInfo, flags);
        dest.writeParcelable(this.interactive_info, flags);
        dest.writeLong(this.addGuardTime);
        dest.writeLong(this.localAddTime);
    }

    public static final Creator<GiftBean> CREATOR = new Creator<GiftBean>() {
        @Override
        public GiftBean createFromParcel(Parcel source) {
            return new GiftBean(source);
        }

        @Override
        public GiftBean[] newArray(int size) {
            return new GiftBean[size];
        }
    };
}
