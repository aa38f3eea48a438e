package com.bralefen.bean.equipments.activity;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A title card slot of a user's equipments: the same id/url/ext as other slots plus its text.
 */
public class TitleCardBean extends ActivityItemBean {

    public String text;

    public TitleCardBean() {
    }

    protected TitleCardBean(Parcel in) {
        super(in);
        this.text = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(this.text);
    }

    public static final Creator<TitleCardBean> CREATOR = new Creator<TitleCardBean>() {
        @Override
        public TitleCardBean createFromParcel(Parcel source) {
            return new TitleCardBean(source);
        }

        @Override
        public TitleCardBean[] newArray(int size) {
            return new TitleCardBean[size];
        }
    };
}
