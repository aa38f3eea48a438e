package com.bralefen.bean.comment;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A gift's kept repeat count (relativeInfo.keepRepeat.number).
 */
public class GiftKeepRepeat implements Parcelable {

    public int number;

    public GiftKeepRepeat() {
    }

    protected GiftKeepRepeat(Parcel in) {
        this.number = in.readInt();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.number);
    }

    public static final Creator<GiftKeepRepeat> CREATOR = new Creator<GiftKeepRepeat>() {
        @Override
        public GiftKeepRepeat createFromParcel(Parcel source) {
            return new GiftKeepRepeat(source);
        }

        @Override
        public GiftKeepRepeat[] newArray(int size) {
            return new GiftKeepRepeat[size];
        }
    };
}
