/*
 * Holds one line of club news with the user it refers to, and parcels text first and then
 * user_info as a nested parcelable, which the Parcel constructor reads back in that order; a null
 * user_info is written as null and read back as null.
 */
package com.bralefen.fansgroup.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.bralefen.bean.AuchorBean;

public class ClubNews implements Parcelable {
    public String text;
    public AuchorBean user_info;

    public ClubNews() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.text);
        dest.writeParcelable(this.user_info, flags);
    }

    protected ClubNews(Parcel in) {
        this.text = in.readString();
        this.user_info = in.readParcelable(AuchorBean.class.getClassLoader());
    }

    public static final Creator<ClubNews> CREATOR = new Creator<ClubNews>() {
        @Override
        public ClubNews createFromParcel(Parcel source) {
            return new ClubNews(source);
        }

        @Override
        public ClubNews[] newArray(int size) {
            return new ClubNews[size];
        }
    };
}
