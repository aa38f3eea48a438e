/*
 * Holds a user's club membership and VIP label data and travels between components as a
 * Parcelable. writeToParcel and the Parcel constructor handle all eleven fields in one shared
 * order.
 */
package com.bralefen.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class ClubBean implements Parcelable {
    public String club_id;//团id
    public String club_name;//团名字
    public int member_level;//团等级
    public String anchor_uid;//主播ID
    public boolean vip_user;//是vip不显示团信息
    public String vip_name;// vip等级称号
    public int vip_position;//vip勋章展示位置

    public boolean isMember;//是否为团员
    public boolean isSign;//是否签到过
    public int status;//签到状态
    public int group_type;//团类型

    public ClubBean() {
    }

    /**
     * VIP users get their VIP title instead of the club name: with vip_user true and vip_name
     * null, the result is null even when club_name is set.
     */
    public String getLabelName() {
        return vip_user ? vip_name : club_name;
    }

    public boolean isTheMember() {
        return isMember;
    }

    public int groupType() {
        return group_type;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Booleans are written as bytes 1 or 0, and the constructor below reads any non-zero byte as
     * true; the field order here and there must stay identical.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.club_id);
        dest.writeString(this.club_name);
        dest.writeInt(this.member_level);
        dest.writeString(this.anchor_uid);
        dest.writeByte(this.vip_user ? (byte) 1 : (byte) 0);
        dest.writeString(this.vip_name);
        dest.writeInt(this.vip_position);
        dest.writeByte(this.isMember ? (byte) 1 : (byte) 0);
        dest.writeByte(this.isSign ? (byte) 1 : (byte) 0);
        dest.writeInt(this.status);
        dest.writeInt(this.group_type);
    }

    protected ClubBean(Parcel in) {
        this.club_id = in.readString();
        this.club_name = in.readString();
        this.member_level = in.readInt();
        this.anchor_uid = in.readString();
        this.vip_user = in.readByte() != 0;
        this.vip_name = in.readString();
        this.vip_position = in.readInt();
        this.isMember = in.readByte() != 0;
        this.isSign = in.readByte() != 0;
        this.status = in.readInt();
        this.group_type = in.readInt();
    }

    /**
     * CREATOR rebuilds instances through the protected Parcel constructor; newArray returns an
     * array of nulls.
     */
    public static final Creator<ClubBean> CREATOR = new Creator<ClubBean>() {
        @Override
        public ClubBean createFromParcel(Parcel source) {
            return new ClubBean(source);
        }

        @Override
        public ClubBean[] newArray(int size) {
            return new ClubBean[size];
        }
    };
}
