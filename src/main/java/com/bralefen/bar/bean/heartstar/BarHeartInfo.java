/*
 * Holds one sender's heart state: whether a heart was given, whether it was checked, a heart time
 * and a heart count. These are flattened to a Parcel in a fixed order.
 */
package com.bralefen.bar.bean.heartstar;

import android.os.Parcel;
import android.os.Parcelable;

public class BarHeartInfo implements Parcelable {

    public boolean is_hearted;
    public boolean is_check;
    public long heart_time;
    public long heart_num;

    public BarHeartInfo() {
    }

    /**
     * True only for a strictly positive count, so both zero and negative values read as having no
     * hearts.
     */
    public boolean hasHeartNum(){
        return heart_num > 0;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Each boolean is stored as one byte, 1 or 0, and the reader treats any non-zero byte as
        // true. The field order here must match the Parcel constructor exactly, or later fields
        // shift.
        dest.writeByte(this.is_hearted ? (byte) 1 : (byte) 0);
        dest.writeByte(this.is_check ? (byte) 1 : (byte) 0);
        dest.writeLong(this.heart_time);
        dest.writeLong(this.heart_num);
    }

    protected BarHeartInfo(Parcel in) {
        this.is_hearted = in.readByte() != 0;
        this.is_check = in.readByte() != 0;
        this.heart_time = in.readLong();
        this.heart_num = in.readLong();
    }

    public static final Parcelable.Creator<BarHeartInfo> CREATOR = new Parcelable.Creator<BarHeartInfo>() {
        @Override
        public BarHeartInfo createFromParcel(Parcel source) {
            return new BarHeartInfo(source);
        }

        @Override
        public BarHeartInfo[] newArray(int size) {
            return new BarHeartInfo[size];
        }
    };
}
