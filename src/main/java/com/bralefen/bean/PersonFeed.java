package com.bralefen.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The latest feed of a user's profile, kept on AuchorBean.feed and carried in its parcel.
 */
public class PersonFeed implements Parcelable {

    public PersonFeed() {
    }

    protected PersonFeed(Parcel in) {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
    }

    public static final Creator<PersonFeed> CREATOR = new Creator<PersonFeed>() {
        @Override
        public PersonFeed createFromParcel(Parcel source) {
            return new PersonFeed(source);
        }

        @Override
        public PersonFeed[] newArray(int size) {
            return new PersonFeed[size];
        }
    };
}
