/*
 * Carries a knight group's club id, level, member count and icon, and parcels them. clubId,
 * clubLevel and clubMembers are read and written with icon in one fixed order: string, int, int,
 * string. The only constructor takes a Parcel, so instances are built from Parcel data.
 */
package com.bralefen.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class KnightGroupInfo implements Parcelable {

    public String clubId;
    public int clubLevel;
    public int clubMembers;
    public String icon;
    public String icon_color;
    /**
     * Must read in exactly the order writeToParcel writes, or every later value shifts.
     */
    protected KnightGroupInfo(Parcel in) {
        clubId = in.readString();
        clubLevel = in.readInt();
        clubMembers = in.readInt();
        icon = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(clubId);
        dest.writeInt(clubLevel);
        dest.writeInt(clubMembers);
        dest.writeString(icon);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The Android framework looks up this public static field to rebuild instances from a Parcel.
     */
    public static final Creator<KnightGroupInfo> CREATOR = new Creator<KnightGroupInfo>() {
        @Override
        public KnightGroupInfo createFromParcel(Parcel in) {
            return new KnightGroupInfo(in);
        }

        @Override
        public KnightGroupInfo[] newArray(int size) {
            return new KnightGroupInfo[size];
        }
    };



}
