package com.bralefen.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The latest feed of a user's profile, kept on AuchorBean.feed and carried in its parcel.
 */
public class PersonFeed implements Parcelable {

    /** The feed's kind; "living" while the user is live. */
    public String type;
    /** The feed's resource id: the live room a "living" feed opens (its playtid). */
    public String resid;

    public PersonFeed() {
    }

    protected PersonFeed(Parcel in) {
        type = in.readString();
        resid = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(type);
        dest.writeString(resid);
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
