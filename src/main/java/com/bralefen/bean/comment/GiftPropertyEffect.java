package com.bralefen.bean.comment;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One effect file of a gift's Android properties: where to download it (url), its checksum
 * (md5), version (ver) and file type (ext).
 */
public class GiftPropertyEffect implements Parcelable {
    public String url;
    public String md5;
    public String ver;
    public String ext;

    public GiftPropertyEffect() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.url);
        dest.writeString(this.md5);
        dest.writeString(this.ver);
        dest.writeString(this.ext);
    }

    protected GiftPropertyEffect(Parcel in) {
        this.url = in.readString();
        this.md5 = in.readString();
        this.ver = in.readString();
        this.ext = in.readString();
    }

    public static final Parcelable.Creator<GiftPropertyEffect> CREATOR = new Parcelable.Creator<GiftPropertyEffect>() {
        @Override
        public GiftPropertyEffect createFromParcel(Parcel source) {
            return new GiftPropertyEffect(source);
        }

        @Override
        public GiftPropertyEffect[] newArray(int size) {
            return new GiftPropertyEffect[size];
        }
    };
}
