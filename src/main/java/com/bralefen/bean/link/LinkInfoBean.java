package com.bralefen.bean.link;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Value of the "link" sync key and the link section of a room message. No caller reads a field of
 * it yet; it only travels (Gson, Parcel).
 */
public class LinkInfoBean implements Parcelable {

    public LinkInfoBean() {
    }

    protected LinkInfoBean(Parcel in) {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
    }

    public static final Creator<LinkInfoBean> CREATOR = new Creator<LinkInfoBean>() {
        @Override
        public LinkInfoBean createFromParcel(Parcel source) {
            return new LinkInfoBean(source);
        }

        @Override
        public LinkInfoBean[] newArray(int size) {
            return new LinkInfoBean[size];
        }
    };
}
