package com.bralefen.fansgroup.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One club that the user has joined: the user's membership in it plus the club itself. The
 * parent's fields are parcelled first, then club.
 */
public class MyJoinedClubInfo extends MineMemberInfo {
    public ClubInfo club;

    public MyJoinedClubInfo() {
    }

    protected MyJoinedClubInfo(Parcel in) {
        super(in);
        this.club = in.readParcelable(ClubInfo.class.getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeParcelable(this.club, flags);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<MyJoinedClubInfo> CREATOR = new Creator<MyJoinedClubInfo>() {
        @Override
        public MyJoinedClubInfo createFromParcel(Parcel source) {
            return new MyJoinedClubInfo(source);
        }

        @Override
        public MyJoinedClubInfo[] newArray(int size) {
            return new MyJoinedClubInfo[size];
        }
    };
}
