package com.bralefen.main.home.lib;

import android.os.Parcel;
import android.os.Parcelable;

/** Reads a RepostLib back through its Parcel constructor, in the order writeToParcel wrote it. */
class RepostLibCreator implements Parcelable.Creator<RepostLib> {

    @Override
    public RepostLib createFromParcel(Parcel in) {
        return new RepostLib(in);
    }

    @Override
    public RepostLib[] newArray(int size) {
        return new RepostLib[size];
    }
}
