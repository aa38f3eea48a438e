/*
 * Describes one fan club and parcels every field in declaration order, with the anchor info last
 * as a nested parcelable. The fields are ids, name, description, member count, level score, logo,
 * flag, status, times, level, target score and the anchor's info. Equality and hashing depend only
 * on club_id, so two objects with the same id count as the same club in sets and maps whatever
 * their other fields hold.
 */
package com.bralefen.fansgroup.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.bralefen.bean.AuchorBean;

public class ClubInfo implements Parcelable {
    /**
     * Top level; isMaxLevel treats any level at or above it as capped.
     */
    public static final int MAX_LEVEL = 20;

    public String club_id;
    public String anchor_uid;
    public String colonel_uid;

    public String club_name;
    public String club_description;
    public long members;
    public long level_score;
    public String club_logo;
    public String club_flag;
    public int status;
    public String create_time;
    public String modify_time;
    public int level;
    public long target_level_score;

    public AuchorBean anchor_info;

    public ClubInfo() {
    }

    /**
     * Both equals and hashCode dereference this object's club_id, so it must be set before an
     * instance is compared or put in a hashed collection; a null club_id on the argument just
     * makes equals return false.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof ClubInfo)) return false;

        ClubInfo clubInfo = (ClubInfo) o;

        return club_id.equals(clubInfo.club_id);
    }

    @Override
    public int hashCode() {
        return club_id.hashCode();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.club_id);
        dest.writeString(this.anchor_uid);
        dest.writeString(this.colonel_uid);
        dest.writeString(this.club_name);
        dest.writeString(this.club_description);
        dest.writeLong(this.members);
        dest.writeLong(this.level_score);
        dest.writeString(this.club_logo);
        dest.writeString(this.club_flag);
        dest.writeInt(this.status);
        dest.writeString(this.create_time);
        dest.writeString(this.modify_time);
        dest.writeInt(this.level);
        dest.writeLong(this.target_level_score);
        dest.writeParcelable(this.anchor_info, flags);
    }

    protected ClubInfo(Parcel in) {
        this.club_id = in.readString();
        this.anchor_uid = in.readString();
        this.colonel_uid = in.readString();
        this.club_name = in.readString();
        this.club_description = in.readString();
        this.members = in.readLong();
        this.level_score = in.readLong();
        this.club_logo = in.readString();
        this.club_flag = in.readString();
        this.status = in.readInt();
        this.create_time = in.readString();
        this.modify_time = in.readString();
        this.level = in.readInt();
        this.target_level_score = in.readLong();
        this.anchor_info = in.readParcelable(AuchorBean.class.getClassLoader());
    }

    public static final Creator<ClubInfo> CREATOR = new Creator<ClubInfo>() {
        @Override
        public ClubInfo createFromParcel(Parcel source) {
            return new ClubInfo(source);
        }

        @Override
        public ClubInfo[] newArray(int size) {
            return new ClubInfo[size];
        }
    };

    /**
     * Uses >=, so a level past the cap also counts: 19 gives false, while 20 and 25 give true.
     */
    public boolean isMaxLevel() {
        return this.level >= MAX_LEVEL;
    }
}
