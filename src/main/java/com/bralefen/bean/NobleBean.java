package com.bralefen.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A user's noble state as sent with the user (the "noble" object: id, icon, mystery_online,
 * mystery_id). An id of "0" or an empty id means the user holds no noble rank.
 */
public class NobleBean implements Parcelable {

    public String id;
    public String icon;
    public boolean mystery_online;
    public String mystery_id;

    public NobleBean() {
    }

    protected NobleBean(Parcel in) {
        this.id = in.readString();
        this.icon = in.readString();
        this.mystery_online = in.readByte() != 0;
        this.mystery_id = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.id);
        dest.writeString(this.icon);
        dest.writeByte(this.mystery_online ? (byte) 1 : (byte) 0);
        dest.writeString(this.mystery_id);
    }

    public static final Creator<NobleBean> CREATOR = new Creator<NobleBean>() {
        @Override
        public NobleBean createFromParcel(Parcel source) {
            return new NobleBean(source);
        }

        @Override
        public NobleBean[] newArray(int size) {
            return new NobleBean[size];
        }
    };
}
