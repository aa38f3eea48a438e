/*
 * Carries the display settings for the half-screen gift marker: a flag, its text, an icon and a
 * type count. getClone copies all four fields, and the Parcel constructor reads them back in the
 * write order halfFlag, halfPercentText, type, halfPercentIcon.
 */
package com.bralefen.detail.gift.model.list;

import android.os.Parcel;
import android.os.Parcelable;

public class GiftHalfBean implements Parcelable {

    /**
     * Defaults to -1, distinct from the documented 1 and 0, so an unset bean differs from one set
     * to hide.
     */
    public int halfFlag = -1;//是否显示投屏标识 1：显示，0：不显示
    public String halfPercentText = "";//投屏标识文案

    public GiftHalfBean() {
    }

    /**
     * Field-by-field copy in which the new bean refers to the same String objects as this one.
     */
    public GiftHalfBean getClone() {
        GiftHalfBean bean = new GiftHalfBean();
        bean.halfFlag = this.halfFlag;
        bean.halfPercentText = this.halfPercentText;
        bean.type = this.type;
        bean.halfPercentIcon = this.halfPercentIcon;
        return bean;
    }

    @Override
    public String toString() {
        return "GiftHalfBean{" +
                "halfFlag=" + halfFlag +
                ", halfPercentText='" + halfPercentText + '\'' +
                ", type=" + type +
                '}';
    }


    @Override
    public int describeContents() {
        return 0;
    }

    public int type;//半身礼物文字显示个数


    public static final Creator<GiftHalfBean> CREATOR = new Creator<GiftHalfBean>() {
        @Override
        public GiftHalfBean createFromParcel(Parcel in) {
            return new GiftHalfBean(in);
        }

        @Override
        public GiftHalfBean[] newArray(int size) {
            return new GiftHalfBean[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Any new field must be added to this method, the Parcel constructor and getClone at
        // matching positions.
        dest.writeInt(this.halfFlag);
        dest.writeString(this.halfPercentText);
        dest.writeInt(this.type);
        dest.writeString(this.halfPercentIcon);
    }

    protected GiftHalfBean(Parcel in) {
        this.halfFlag = in.readInt();
        this.halfPercentText = in.readString();
        this.type = in.readInt();
        this.halfPercentIcon = in.readString();
    }

    public String halfPercentIcon;
}
