/*
 * Describes the viewer's standing in a fan club: whether they joined, the auto-renew status of the
 * two member kinds, their MineMemberInfo and two membership flags. The helper methods turn the int
 * fields into booleans, and writeToParcel and the Parcel constructor move their listed fields in
 * the same order.
 */
package com.bralefen.fansgroup.beanv2;

import android.os.Parcel;
import android.os.Parcelable;

public class MineJoinInfo implements Parcelable {
    //1.加入了粉丝团，0.没有加入粉丝团
    public int joined;
    /**
     * Read through isNormalAutoRenew and isSuperAutoRenew, where any non-zero value counts as on.
     */
    public int normalAutoRenewStatus;
    public int superAutoRenewStatus;

    public MineMemberInfo member;
    public String privilege_intro;
    /**
     * 普通骑士是否有效
     */
    public boolean isNormalMember;

    /**
     * 是否圣骑士
     */
    public boolean isSuperMember;

    public boolean isNormalAutoRenew() {
        return normalAutoRenewStatus != 0;
    }

    public boolean isSuperAutoRenew() {
        return superAutoRenewStatus != 0;
    }


    public boolean isValidMember() {
        // Only a joined value of 1 is valid; any other value, such as 2, returns false.
        return joined == 1;
    }

    public int describeContents() {
        return 0;
    }

    public void writeToParcel(Parcel dest, int flags) {
        // The layout must match MineJoinInfo(Parcel): joined, member, privilege_intro, then the
        // two flags as single bytes.
        dest.writeInt(this.joined);
        dest.writeParcelable(this.member, flags);
        dest.writeString(this.privilege_intro);
        dest.writeByte(this.isNormalMember ? (byte) 1 : (byte) 0);
        dest.writeByte(this.isSuperMember ? (byte) 1 : (byte) 0);
    }

    public MineJoinInfo() {
    }

    protected MineJoinInfo(Parcel in) {
        this.joined = in.readInt();
        this.member = in.readParcelable(MineMemberInfo.class.getClassLoader());
        this.privilege_intro = in.readString();
        this.isNormalMember = in.readByte() != 0;
        this.isSuperMember = in.readByte() != 0;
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
}
