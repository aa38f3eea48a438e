package com.bralefen.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Written for the build (the first commit lacks it; from zego.bean.MsgBean, which carries it as the
 * "proom" section of a room message and parcels it): the party-room section. No line reads a field of
 * it, so it holds none.
 */
public class ProomBean implements Parcelable {

    public ProomBean() {
    }

    protected ProomBean(Parcel in) {
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<ProomBean> CREATOR = new Creator<ProomBean>() {
        @Override
        public ProomBean createFromParcel(Parcel in) {
            return new ProomBean(in);
        }

        @Override
        public ProomBean[] newArray(int size) {
            return new ProomBean[size];
        }
    };
}
