/*
 * Holds one picture's remote URL, local path and local tiny path, and carries them through an
 * Android Parcel so the three strings can be passed between components.
 */
package com.qihoo.qchat.model;

import android.os.Parcel;
import android.os.Parcelable;

public class PictureInfo implements Parcelable {
    public String remoteUrl;
    public String localUrl;
    public String localTinyUrl;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(remoteUrl);
        dest.writeString(localUrl);
        dest.writeString(localTinyUrl);
    }

    public static final Creator<PictureInfo> CREATOR = new Creator<PictureInfo>() {
        @Override
        public PictureInfo createFromParcel(Parcel source) {
            return new PictureInfo(source);
        }

        @Override
        public PictureInfo[] newArray(int size) {
            return new PictureInfo[size];
        }
    };

    /**
     * Reads the strings in the same order writeToParcel writes them; changing either order would
     * put values into the wrong fields.
     */
    protected PictureInfo(Parcel in) {
        remoteUrl = in.readString();
        localUrl = in.readString();
        localTinyUrl = in.readString();
    }

    public PictureInfo() {

    }
}
