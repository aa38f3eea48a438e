package com.bralefen.bean.feed;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

/**
 * The web page a web dynamic feed shows, read by Gson from "h5Info".
 */
public class H5Info implements Parcelable {

    public String h5url;
    public String slogan;
    public String title;
    public String image;
    public int width;
    public int height;

    public H5Info() {
    }

    protected H5Info(Parcel in) {
        this.h5url = in.readString();
        this.slogan = in.readString();
        this.title = in.readString();
        this.image = in.readString();
        this.width = in.readInt();
        this.height = in.readInt();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.h5url);
        dest.writeString(this.slogan);
        dest.writeString(this.title);
        dest.writeString(this.image);
        dest.writeInt(this.width);
        dest.writeInt(this.height);
    }

    public static final Creator<H5Info> CREATOR = new Creator<H5Info>() {
        @Override
        public H5Info createFromParcel(Parcel source) {
            return new H5Info(source);
        }

        @Override
        public H5Info[] newArray(int size) {
            return new H5Info[size];
        }
    };
}
