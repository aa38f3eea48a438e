package com.bralefen.main.home.lib;

import android.os.Parcel;
import android.os.Parcelable;

/** Reads a FeedNotice back through its Parcel constructor, in the order writeToParcel wrote it. */
class FeedNoticeCreator implements Parcelable.Creator<FeedNotice> {

    @Override
    public FeedNotice createFromParcel(Parcel in) {
        return new FeedNotice(in);
    }

    @Override
    public FeedNotice[] newArray(int size) {
        return new FeedNotice[size];
    }
}
