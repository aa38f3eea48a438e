/*
 * Holds star state for a sender, namely whether it is starred and a remaining time, with two
 * threshold checks on that time.
 */
package com.bralefen.bar.bean.heartstar;

import android.os.Parcel;
import android.os.Parcelable;

public class BarStarInfo implements Parcelable {

    public boolean is_star;
    public long remain_time;

    public boolean hasRemainTime(){
        return remain_time > 0 ;
    }

    /**
     * This is stricter than hasRemainTime. A value of 59 has remaining time but fails this check,
     * while 60 and above pass both.
     */
    public boolean hasDisplayRemainTime(){
        return remain_time >= 60 ;
    }

    /**
     * This protected constructor is the only one, so instances are normally built through CREATOR.
     * It reads is_star as true for any non-zero byte and then reads remain_time as a long,
     * matching writeToParcel.
     */
    protected BarStarInfo(Parcel in) {
        this.is_star = in.readByte() != 0;
        this.remain_time = in.readLong();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeByte(Byte.valueOf(is_star ? (byte) 1 : (byte) 0));
        dest.writeLong(remain_time);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<BarStarInfo> CREATOR = new Parcelable.Creator<BarStarInfo>() {
        @Override
        public BarStarInfo createFromParcel(Parcel in) {
            return new BarStarInfo(in);
        }

        @Override
        public BarStarInfo[] newArray(int size) {
            return new BarStarInfo[size];
        }
    };
}
