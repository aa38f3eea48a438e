/*
 * A Parcelable bean with four display strings, nested in AuthorVerifyInfo as wx_info. The strings
 * are written and read in the order title, color, img, text, after BaseBean's own fields.
 */
package com.bralefen.live.prepare;

import android.os.Parcel;
import android.os.Parcelable;

import com.lidroid.xutils.BaseBean;

public class AuthorVerifyWxInfo extends BaseBean{

    public String title;
    public String color;
    public String img;
    public String text;

    /**
     * The read order must match writeToParcel. Swapping two reads would silently put one string
     * into the wrong field.
     */
    protected AuthorVerifyWxInfo(Parcel source) {
        super(source);

        title = source.readString();
        color = source.readString();
        img = source.readString();
        text = source.readString();
    }

    /**
     * AuthorVerifyInfo's readParcelable reaches this creator through the class loader it passes.
     */
    public static final Parcelable.Creator<AuthorVerifyWxInfo> CREATOR = new Parcelable.Creator<AuthorVerifyWxInfo>() {
        @Override
        public AuthorVerifyWxInfo createFromParcel(Parcel parcel) {
            return new AuthorVerifyWxInfo(parcel);
        }

        @Override
        public AuthorVerifyWxInfo[] newArray(int i) {
            return new AuthorVerifyWxInfo[i];
        }
    };

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        super.writeToParcel(parcel, flags);

        parcel.writeString(title);
        parcel.writeString(color);
        parcel.writeString(img);
        parcel.writeString(text);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public String toString() {
        return "AuthorVerifyWxInfo{" +
                "title='" + title + '\'' +
                ", color='" + color + '\'' +
                ", img='" + img + '\'' +
                ", text='" + text + '\'' +
                '}';
    }
}
