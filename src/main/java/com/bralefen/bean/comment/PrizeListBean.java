/*
 * A parcelable prize entry with an icon, a name, a count kept as text, a gift id and two colour
 * strings. All fields are private, and no accessors or setters appear, so the shown code fills an
 * instance only from a Parcel through CREATOR. writeToParcel and the Parcel constructor share one
 * field sequence: giftid, number, name, icon, nameColor, numberColor.
 */
package com.bralefen.bean.comment;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;

public class PrizeListBean implements Parcelable {
    private String icon;//奖品图标
    private String name;//奖品文案
    /**
     * Kept as a String rather than a number, and parcelled with writeString.
     */
    private String number;//奖品数量
    private int giftid;//礼物ID

    private String nameColor;//奖品文案颜色
    private String numberColor;//奖品数量颜色

    /**
     * The read sequence differs from declaration order but matches writeToParcel field for field;
     * changing either side alone shifts every later string.
     */
    protected PrizeListBean(Parcel in) {
        this.giftid = in.readInt();
        this.number = in.readString();
        this.name = in.readString();
        this.icon = in.readString();
        this.nameColor = in.readString();
        this.numberColor = in.readString();
    }

    public static final Creator<PrizeListBean> CREATOR = new Creator<PrizeListBean>() {
        @Override
        public PrizeListBean createFromParcel(Parcel source) {
            return new PrizeListBean(source);
        }

        @Override
        public PrizeListBean[] newArray(int size) {
            return new PrizeListBean[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(@NonNull Parcel dest, int flags) {
        // giftid comes first as an int; the five strings follow in the sequence the constructor
        // reads.
        dest.writeInt(this.giftid);
        dest.writeString(this.number);
        dest.writeString(this.name);
        dest.writeString(this.icon);
        dest.writeString(this.nameColor);
        dest.writeString(this.numberColor);
    }
}
