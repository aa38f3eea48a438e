package com.bralefen.bean.wallet;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A world red packet as its chat message (types 145 and 146) announces it, read with Gson from the
 * whole message; ts_id identifies the packet when it is opened, amount is its value (in
 * ten-thousandths of the shown unit), openTimeOffset the seconds until it can be opened,
 * feedid the room (relate id) it was sent in and hostuid its host.
 */
public class WorldRedPacketItemBean implements Parcelable {

    public String ts_id;
    public long amount;
    public int openTimeOffset;
    public String feedid;
    public String hostuid;

    public WorldRedPacketItemBean() {
    }

    protected WorldRedPacketItemBean(Parcel in) {
        this.ts_id = in.readString();
        this.amount = in.readLong();
        this.openTimeOffset = in.readInt();
        this.feedid = in.readString();
        this.hostuid = in.readString();
    }

    public int getOpenTimeOffset() {
        return openTimeOffset;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.ts_id);
        dest.writeLong(this.amount);
        dest.writeInt(this.openTimeOffset);
        dest.writeString(this.feedid);
        dest.writeString(this.hostuid);
    }

    public static final Creator<WorldRedPacketItemBean> CREATOR = new Creator<WorldRedPacketItemBean>() {
        @Override
        public WorldRedPacketItemBean createFromParcel(Parcel source) {
            return new WorldRedPacketItemBean(source);
        }

        @Override
        public WorldRedPacketItemBean[] newArray(int size) {
            return new WorldRedPacketItemBean[size];
        }
    };
}
