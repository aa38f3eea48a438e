/*
 * Carries a fan club's id, member count, level and icon, and moves them through an Android Parcel.
 * club_id, members, level and icon are written and read in one fixed order.
 */
package com.bralefen.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class FanClubInfo implements Parcelable{
    public String club_id;
    public int members;
    public String level;
    public String icon;
    public String icon_color;

    /**
     * Reads in exactly the order writeToParcel writes: string, int, string, string. Changing one
     * side without the other shifts every later value.
     */
    protected FanClubInfo(Parcel in) {
        club_id = in.readString();
        members = in.readInt();
        level = in.readString();
        icon = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(club_id);
        dest.writeInt(members);
        dest.writeString(level);
        dest.writeString(icon);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The Android framework looks up this public static field to rebuild instances from a Parcel.
     */
    public static final Creator<FanClubInfo> CREATOR = new Creator<FanClubInfo>() {
        @Override
        public FanClubInfo createFromParcel(Parcel in) {
            return new FanClubInfo(in);
        }

        @Override
        public FanClubInfo[] newArray(int size) {
            return new FanClubInfo[size];
        }
    };


}
