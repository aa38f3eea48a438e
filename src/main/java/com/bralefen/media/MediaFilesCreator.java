package com.bralefen.media;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * MediaFiles.CREATOR: reads a file back through the Parcel constructor, in writeToParcel's order.
 */
class MediaFilesCreator implements Parcelable.Creator<MediaFiles> {
    @Override
    public MediaFiles createFromParcel(Parcel in) {
        return new MediaFiles(in);
    }

    @Override
    public MediaFiles[] newArray(int size) {
        return new MediaFiles[size];
    }
}
