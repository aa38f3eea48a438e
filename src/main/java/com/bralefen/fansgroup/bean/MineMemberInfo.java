/*
 * Holds one membership record (ids, role, status, level score, level, and the join, expiry, create
 * and modify times as strings) and parcels every field in declaration order. MemberInfo extends it
 * and calls its writeToParcel and Parcel constructor first, so these twelve fields fix where the
 * subclass data starts. Any field added here must be written and read at the same point in both
 * methods, or MemberInfo's user_info is read from the wrong position.
 */
package com.bralefen.fansgroup.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class MineMemberInfo implements Parcelable {
    public String id;
    public String uid;
    public String role;
    public String club_id;
    public String anchor_uid;
    public int status;
    public long level_score;
    public String join_time;
    public String expire_time;
    public String create_time;
    public String modify_time;
    public int level;

    public MineMemberInfo() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Strings go through writeString, which accepts null, while status, level_score and level are
     * primitives that come back as 0 if they were never set before writing.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.id);
        dest.writeString(this.uid);
        dest.writeString(this.role);
        dest.writeString(this.club_id);
        dest.writeString(this.anchor_uid);
        dest.writeInt(this.status);
        dest.writeLong(this.level_score);
        dest.writeString(this.join_time);
        dest.writeString(this.expire_time);
        dest.writeString(this.create_time);
        dest.writeString(this.modify_time);
        dest.writeInt(this.level);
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
        this.create_time = in.readString();
        this.modify_time = in.readString();
        this.level = in.readInt();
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
