/*
 * Describes one gift send: a repeat id and repeat count paired with the gift's GiftPropertyBean,
 * plus display timing, combo and image extras. Helper methods forward to property and return false
 * or 0 when property is null, and getKeepRepeatNum never returns less than 1. writeToParcel and
 * the Parcel constructor share one field sequence. virtualFight is not part of that sequence, so
 * after a round trip it is null.
 */
package com.bralefen.bean.comment;

import android.os.Parcel;
import android.os.Parcelable;

import com.bralefen.detail.gift.model.GiftCustomRepeatBean;

public class GiftRelativeInfo implements Parcelable{
    public String repeatId;
    public int repeatNum;//连送数量
    public GiftPropertyBean property;
    public int ktv;//是否点歌
    /**
     * Not parcelled; in this class only toString reads it.
     */
    public VirtualPKInfo virtualFight;

    public float displayTime;//展示时间（秒）
    public float displayRatio;
    public int effect_repeat_num;
    public int effect_repeat_type;
    /**
     * Kept as a String and parcelled last in the sequence.
     */
    public String repeatIndex;//多礼物送时的唯一标识
    public String pointArray;//礼物的贝茨曲线数组
    public String virtualimage;//虚拟礼物的操作 静态图片
    public String recVimage;

    public GiftCustomRepeatBean customRepeat;   //自定义连击

    public String user_image;

    public GiftKeepRepeat keepRepeat; //续刷礼物

    /**
     * Sets only the three core fields; every other field keeps its Java default.
     */
    public GiftRelativeInfo(String repeatId, int repeatNum, GiftPropertyBean property) {
        this.repeatId = repeatId;
        this.repeatNum = repeatNum;
        this.property = property;
    }
    public int getSkinIndex(){
        // Defaults to 0 when there is no property.
        return property == null?0:property.getSkinIndex();
    }

    /**
     * Returns keepRepeat.number only when it is positive; a missing keepRepeat or a number of 0 or
     * below gives 1. For example, 5 gives 5 and -2 gives 1.
     */
    public int getKeepRepeatNum() {
        if (keepRepeat != null && keepRepeat.number > 0){
            return keepRepeat.number;
        }
        return 1;
    }

    public GiftRelativeInfo() {}

    public boolean isBingRepeat(){
        return property == null ? false : property.isBingRepeat();
    }

    /**
     * True only for ktv == 1.
     */
    public boolean isKTV(){
        return ktv == 1;
    }

    public boolean isPrivilegeGift() {
        return property != null && property.isPrivilegeGift();
    }

    @Override
    public String toString() {
        return "GiftRelativeInfo{" +
                "repeatId='" + repeatId + '\'' +
                ", repeatNum=" + repeatNum +
                ", property=" + property +
                ", virtualFight=" + virtualFight +
                '}';
    }


    public boolean isEmpty(){
        // Empty only when all three core fields are unset; a nonzero repeatNum alone, or any
        // repeatId, makes it non-empty. ktv, keepRepeat and the other extras are ignored.
        return repeatId == null && property == null && repeatNum == 0;
    }

    /**
     * The current time in milliseconds becomes the repeatId, with a count of 1 and a default
     * property, so the result is never isEmpty. Two calls within the same millisecond get the same
     * id.
     */
    public static GiftRelativeInfo createCompatible() {
        String repeatId = String.valueOf(System.currentTimeMillis());
        GiftPropertyBean property = GiftPropertyBean.createCompatible();
        return new GiftRelativeInfo(repeatId, 1, property);
    }

    public boolean isSupportEffectGift() {
        return property == null ? false : property.isSupportEffectGift();
    }

    public boolean isSupportRepeatSendGift() {
        return property == null ? false : property.isSupportRepeatSendGift();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.repeatId);
        dest.writeInt(this.repeatNum);
        dest.writeInt(this.ktv);
        dest.writeParcelable(this.property, flags);
        dest.writeString(this.virtualimage);
        dest.writeString(this.user_image);
        dest.writeString(this.recVimage);
        dest.writeParcelable(this.customRepeat, flags);
        dest.writeString(this.pointArray);
        dest.writeFloat(this.displayTime);
        dest.writeFloat(this.displayRatio);
        dest.writeInt(this.effect_repeat_num);
        dest.writeInt(this.effect_repeat_type);
        dest.writeParcelable(this.keepRepeat, flags);
        dest.writeString(this.repeatIndex);
    }

    protected GiftRelativeInfo(Parcel in) {
        this.repeatId = in.readString();
        this.repeatNum = in.readInt();
        this.ktv = in.readInt();
        // property is read back with its own class loader, and GiftPropertyBean.CREATOR rebuilds
        // it.
        this.property = in.readParcelable(GiftPropertyBean.class.getClassLoader());
        this.virtualimage = in.readString();
        this.user_image = in.readString();
        this.recVimage = in.readString();
        this.customRepeat = in.readParcelable(GiftCustomRepeatBean.class.getClassLoader());
        this.pointArray = in.readString();
        this.displayTime = in.readFloat();
        this.displayRatio = in.readFloat();
        this.effect_repeat_num = in.readInt();
        this.effect_repeat_type = in.readInt();
        this.keepRepeat = in.readParcelable(GiftKeepRepeat.class.getClassLoader());
        this.repeatIndex = in.readString();
    }

    public static final Creator<GiftRelativeInfo> CREATOR = new Creator<GiftRelativeInfo>() {
        @Override
        public GiftRelativeInfo createFromParcel(Parcel source) {
            return new GiftRelativeInfo(source);
        }

        @Override
        public GiftRelativeInfo[] newArray(int size) {
            return new GiftRelativeInfo[size];
        }
    };
}
