/*
 * Holds one user's join state, privilege text and membership record for a club. It parcels them as
 * joined, member, privilege_intro, an order that differs from the declarations and that the Parcel
 * constructor repeats exactly.
 */
package com.bralefen.fansgroup.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 加入的粉丝团信息
 */

public class MineJoinInfo implements Parcelable {
    public int joined;//是否加入粉丝团
    public String privilege_intro;//权限说明文案
    public MineMemberInfo member;//粉丝团成员

    public MineJoinInfo() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.joined);
        dest.writeParcelable(this.member, flags);
        dest.writeString(this.privilege_intro);
    }

    protected MineJoinInfo(Parcel in) {
        this.joined = in.readInt();
        this.member = in.readParcelable(MineMemberInfo.class.getClassLoader());
        this.privilege_intro = in.readString();
    }

    public static final Creator<MineJoinInfo> CREATOR = new Creator<MineJoinInfo>() {
        @Override
        public MineJoinInfo createFromParcel(Parcel source) {
            return new MineJoinInfo(source);
        }

        @Override
        public MineJoinInfo[] newArray(int size) {
            return new MineJoinInfo[size];
        }
    };

    /**
     * Named codes for not joined (0), joined (1) and expired (2), of the same int type as the
     * joined field.
     */
    public interface JoinStatus {
        /**
         * 未加入
         */
        int NOT_JOINED = 0;
        /**
         * 已加入
         */
        int JOINED = 1;
        /**
         * 粉丝团过期
         */
        int EXPIRED = 2;
    }
}
