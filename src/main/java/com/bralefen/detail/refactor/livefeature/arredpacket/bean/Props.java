/*
 * Holds an item's image, title and content strings and makes them Parcelable; ARRedPacket stores
 * one as its item.
 */
package com.bralefen.detail.refactor.livefeature.arredpacket.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class Props implements Parcelable {

    public String image;
    public String content;
    public String title;

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Fields are written as image, title, content, which is not their declaration order. The
     * constructor reads in this same order, and that match is what keeps the data correct.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.image);
        dest.writeString(this.title);
        dest.writeString(this.content);
    }

    public Props() {
    }

    protected Props(Parcel in) {
        this.image = in.readString();
        this.title = in.readString();
        this.content = in.readString();
    }

    public static final Parcelable.Creator<Props> CREATOR = new PropsCreator();
}
