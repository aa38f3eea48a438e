package com.bralefen.main.home.lib;

import android.os.Parcel;
import android.os.Parcelable;

/** Reads a FollowUser back through its Parcel constructor, in the order writeToParcel wrote it. */
class FollowUserCreator implements Parcelable.Creator<FollowUser> {

    @Override
    public FollowUser createFromParcel(Parcel in) {
        return new FollowUser(in);
    }

    @Override
    public FollowUser[] newArray(int size) {
        return new FollowUser[size];
    }
}
