/*
 * Holds unlock details for a sender: the unlock flag, nickname, city, follow flag and avatar. The
 * fields are parceled one by one in declaration order.
 */
package com.bralefen.bar.bean.heartstar;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 是否解锁信息
 */
public class BarLockInfo implements Parcelable {

    public boolean is_unlock;   //是否已解锁
    /**
     * BarHeartSenderItem shows this as the sender's name when lock info is present and the
     * nickname is non-empty.
     */
    public String unlock_nickname;
    public String unlock_city;
    public boolean followed;
    public String unlock_avatar;

    public BarLockInfo() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The two booleans are packed as single bytes between the strings. Reading must follow
        // exactly this sequence of byte, string, string, byte and string, or every later field is
        // misread.
        dest.writeByte(this.is_unlock ? (byte) 1 : (byte) 0);
        dest.writeString(this.unlock_nickname);
        dest.writeString(this.unlock_city);
        dest.writeByte(this.followed ? (byte) 1 : (byte) 0);
        dest.writeString(this.unlock_avatar);
    }

    protected BarLockInfo(Parcel in) {
        this.is_unlock = in.readByte() != 0;
        this.unlock_nickname = in.readString();
        this.unlock_city = in.readString();
        this.followed = in.readByte() != 0;
        this.unlock_avatar = in.readString();
    }

    public static final Parcelable.Creator<BarLockInfo> CREATOR = new Parcelable.Creator<BarLockInfo>() {
        @Override
        public BarLockInfo createFromParcel(Parcel source) {
            return new BarLockInfo(source);
        }

        @Override
        public BarLockInfo[] newArray(int size) {
            return new BarLockInfo[size];
        }
    };
}
