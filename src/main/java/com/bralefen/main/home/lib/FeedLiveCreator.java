package com.bralefen.main.home.lib;

import android.os.Parcel;
import android.os.Parcelable;

/** Reads a FeedLive back through its Parcel constructor, in the order writeToParcel wrote it. */
class FeedLiveCreator implements Parcelable.Creator<FeedLive> {

    @Override
    public FeedLive createFromParcel(Parcel in) {
        return new FeedLive(in);
    }

    @Override
    public FeedLive[] newArray(int size) {
        return new FeedLive[size];
    }
}
