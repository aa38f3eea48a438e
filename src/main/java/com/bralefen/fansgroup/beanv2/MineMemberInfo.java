/*
 * Holds one user's membership record in a fan club: level score against the next target, expiry
 * time, VIP details and member type. getExpireDate parses expire_time with a shared formatter,
 * isMaxLevel compares the score to the target, and isSuper checks the type. writeToParcel and the
 * Parcel constructor move the fields in one fixed order that both must keep.
 */
package com.bralefen.fansgroup.beanv2;

import android.annotation.SuppressLint;
import android.os.Parcel;
import android.os.Parcelable;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class MineMemberInfo implements Parcelable {
    //过期时间格式
    public static final String EXPIRE_TIME_STR_FORMAT = "yyyy-MM-dd HH:mm:ss";
    /**
     * Created once at class load with the default locale of that moment, hence the lint
     * suppression; its pattern text is written out separately from EXPIRE_TIME_STR_FORMAT, so the
     * two must change together.
     */
    @SuppressLint("ConstantLocale")
    private static final SimpleDateFormat EXPIRE_TIME_FORMAT = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());

    //创建时间
    public String create_time;

    //主播id
    public String anchor_uid;

    //修改时间
    public String modify_time;

    //会员id
    public String id;

    //过期时间
    public String expire_time;

    //会员状态
    public int status;

    //粉丝id
    public String uid;

    //级别经验
    public long level_score;

    //职位
    public String role;

    //下一等级所需积分
    public long target_level_score;

    //等级
    public int level;

    public long signDay;
    public String expire_time_str;
    public String expire_time_color;
    public boolean expire_time_notice;
    /**
     * 是否是vip
     */
    public boolean vip_user;
    /**
     * vip称呼
     */
    public String vip_name;
    /**
     * vip等级
     */
    public int vip_position;

    //加入时间
    public String join_time;

    //会员类型，2 为圣骑士
    public int type;

    //粉丝团
    public String club_id;

    /**
     * Parses expire_time in the default time zone; any exception, including one from a null
     * expire_time or from text that does not match the pattern, is caught and yields null, so
     * callers must handle a null Date.
     */
    public Date getExpireDate() {
        try {
            return EXPIRE_TIME_FORMAT.parse(expire_time);
        } catch (Exception e) {
            return null;
        }
    }

    public boolean isMaxLevel() {
        // Strictly greater: with a target_level_score of 500, a score of 500 returns false and 501
        // returns true. This differs from ClubInfo.isMaxLevel, which tests the level number
        // instead.
        return level_score > target_level_score;
    }


    public boolean isSuper() {
        // 2 is the value the type field's comment names; any other type returns false.
        return type == 2;
    }


    public int describeContents() {
        return 0;
    }

    public void writeToParcel(Parcel dest, int flags) {
        // These writes are the parcel layout, starting with id and uid rather than the declaration
        // order; the Parcel constructor reads the same sequence, with booleans as single bytes.
        dest.writeString(this.id);
        dest.writeString(this.uid);
        dest.writeString(this.role);
        dest.writeString(this.club_id);
        dest.writeString(this.anchor_uid);
        dest.writeInt(this.status);
        dest.writeLong(this.level_score);
        dest.writeString(this.join_time);
        dest.writeString(this.expire_time);
        dest.writeString(this.expire_time_str);
        dest.writeString(this.expire_time_color);
        dest.writeByte(this.expire_time_notice ? (byte) 1 : (byte) 0);
        dest.writeByte(this.vip_user ? (byte) 1 : (byte) 0);
        dest.writeString(this.vip_name);
        dest.writeInt(this.vip_position);
        dest.writeString(this.create_time);
        dest.writeString(this.modify_time);
        dest.writeInt(this.level);
        dest.writeLong(this.target_level_score);
        dest.writeLong(this.signDay);
        dest.writeInt(this.type);
    }

    public MineMemberInfo() {
    }

    protected MineMemberInfo(Parcel in) {
        this.id = in.readString();
        this.uid = in.readString();
        this.role = in.readString();
        this.club_id = in.readString();
        this.anchor_uid = in.readString();
        this.status = in.readInt();
        this.level_score = in.readLong();
        this.join_time = in.readString();
        this.expire_time = in.readString();
        this.expire_time_str = in.readString();
        this.expire_time_color = in.readString();
        // Any non-zero byte reads as true; writeToParcel writes only 1 or 0.
        this.expire_time_notice = in.readByte() != 0;
        this.vip_user = in.readByte() != 0;
        this.vip_name = in.readString();
        this.vip_position = in.readInt();
        this.create_time = in.readString();
        this.modify_time = in.readString();
        this.level = in.readInt();
        this.target_level_score = in.readLong();
        this.signDay = in.readLong();
        this.type = in.readInt();
    }

    public static final Creator<MineMemberInfo> CREATOR = new Creator<MineMemberInfo>() {
        @Override
        public MineMemberInfo createFromParcel(Parcel source) {
            return new MineMemberInfo(source);
        }

        @Override
        public MineMemberInfo[] newArray(int size) {
            return new MineMemberInfo[size];
        }
    };
}
