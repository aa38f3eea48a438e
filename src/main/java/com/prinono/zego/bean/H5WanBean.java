package com.prinono.zego.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The room's play ("wan") state from a sync pull: whether the room plays (iswan 1), the page that
 * plays it, and whether guests may join it.
 */
public class H5WanBean implements Parcelable {

    private int iswan;
    private String default_url;
    private boolean support_guest;

    public H5WanBean() {
    }

    protected H5WanBean(Parcel in) {
        iswan = in.readInt();
        default_url = in.readString();
        support_guest = in.readByte() != 0;
    }

    public int getIswan() {
        return iswan;
    }

    public String getDefault_url() {
        return default_url;
    }

    public boolean isSupport_guest() {
        return support_guest;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(iswan);
        dest.writeString(default_url);
        dest.writeByte((byte) (support_guest ? 1 : 0));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<H5WanBean> CREATOR = new Creator<H5WanBean>() {
        @Override
        public H5WanBean createFromParcel(Parcel in) {
            return new H5WanBean(in);
        }

        @Override
        public H5WanBean[] newArray(int size) {
            return new H5WanBean[size];
        }
    };

    @Override
    public String toString() {
        return "H5WanBean{iswan=" + iswan + ", default_url='" + default_url + "', support_guest="
                + support_guest + '}';
    }
}
