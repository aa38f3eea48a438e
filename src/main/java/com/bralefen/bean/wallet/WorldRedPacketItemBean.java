package com.bralefen.bean.wallet;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A world red packet as its chat message (types 145 and 146) announces it, read with Gson from the
 * whole message; ts_id identifies the packet when it is opened, amount is its value (in
 * ten-thousandths of the shown unit) and openTimeOffset the seconds until it can be opened.
 */
public class WorldRedPacketItemBean implements Parcelable {

    public String ts_id;
    public long amount;
    public int openTimeOffset;

    public WorldRedPacketItemBean() {
    }

    protected WorldRedPacketItemBean(Parcel in) {
        this.ts_id = in.readString();
        this.amount = in.readLong();
        this.openTimeOffset = in.readInt();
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
