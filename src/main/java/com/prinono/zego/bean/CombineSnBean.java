/*
 * Carries seven string fields between Android components through a Parcel. writeToParcel writes
 * them in declaration order, and the Parcel constructor, reached through CREATOR, reads them back
 * in that same order.
 */
package com.prinono.zego.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class CombineSnBean implements Parcelable {

    public String android;
    public String ios;
    public String sn;
    public String channel;
    public String usign;
    public String videoUrl;
    public String encode;
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(this.android);
        parcel.writeString(this.ios);
        parcel.writeString(this.sn);
        parcel.writeString(this.channel);
        parcel.writeString(this.usign);
        parcel.writeString(this.videoUrl);
        parcel.writeString(this.encode);
    }

    public CombineSnBean() {
    }

    protected CombineSnBean(Parcel parcel) {
        this.android = parcel.readString();
        this.ios = parcel.readString();
        this.sn = parcel.readString();
        this.channel = parcel.readString();
        this.usign = parcel.readString();
        this.videoUrl = parcel.readString();
        this.encode = parcel.readString();
    }

    /**
     * The Android framework uses this to rebuild single instances and arrays when the bean is read
     * from a parcel.
     */
    public static final Creator<CombineSnBean> CREATOR = new Creator<CombineSnBean>() {
        @Override
        public CombineSnBean createFromParcel(Parcel source) {
            return new CombineSnBean(source);
        }

        @Override
        public CombineSnBean[] newArray(int size) {
            return new CombineSnBean[size];
        }
    };
}
