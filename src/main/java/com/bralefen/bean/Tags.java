package com.bralefen.bean;

import android.os.Parcel;
import android.os.Parcelable;
import java.util.List;

/**
 * A user's profile tags (makings).
 */
public class Tags implements Parcelable {

    public List<String> makings;

    public Tags() {
    }

    protected Tags(Parcel in) {
        this.makings = in.createStringArrayList();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeStringList(this.makings);
    }

    public static final Creator<Tags> CREATOR = new Creator<Tags>() {
        @Override
        public Tags createFromParcel(Parcel source) {
            return new Tags(source);
        }

        @Override
        public Tags[] newArray(int size) {
            return new Tags[size];
        }
    };
}
