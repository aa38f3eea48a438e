package com.bralefen.bean.feed;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Base of parcelable page beans: keeps the {@link ServerData} it was stored with. The server data
 * is not parcelled (a subclass such as BattleReportBoardEntity rebuilds itself without super(in)),
 * so super(in) and super.writeToParcel read and write nothing.
 */
public class BaseStoreData implements Parcelable, IStoreData {

    protected ServerData mServerData;

    public BaseStoreData() {
    }

    protected BaseStoreData(Parcel in) {
    }

    @Override
    public void storeData(ServerData serverData) {
        this.mServerData = serverData;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
    }
}
