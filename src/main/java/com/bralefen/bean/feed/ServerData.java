package com.bralefen.bean.feed;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Server-side context a bean was loaded with; beans keep it through {@link IStoreData#storeData}
 * and carry it in their parcel.
 */
public class ServerData implements Parcelable {

    public ServerData() {
    }

    protected ServerData(Parcel in) {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
    }

    public static final Creator<ServerData> CREATOR = new Creator<ServerData>() {
        @Override
        public ServerData createFromParcel(Parcel source) {
            return new ServerData(source);
        }

        @Override
        public ServerData[] newArray(int size) {
            return new ServerData[size];
        }
    };
}
