package com.bralefen.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One medal of a user (AuchorBean.medal): its kind (for example "tuhao") and value.
 */
public class MedalBean implements Parcelable {

    public String kind;
    public String medal;

    public MedalBean() {
    }

    protected MedalBean(Parcel in) {
        this.kind = in.readString();
        this.medal = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.kind);
        dest.writeString(this.medal);
    }

    public static final Creator<MedalBean> CREATOR = new Creator<MedalBean>() {
        @Override
        public MedalBean createFromParcel(Parcel source) {
            return new MedalBean(source);
        }

        @Override
        public MedalBean[] newArray(int size) {
            return new MedalBean[size];
        }
    };
}
