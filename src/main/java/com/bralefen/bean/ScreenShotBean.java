package com.bralefen.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Screenshots of a user's profile (AuchorBean.screenshots), parsed with Gson from "screenshots".
 */
public class ScreenShotBean implements Parcelable {

    public ScreenShotBean() {
    }

    protected ScreenShotBean(Parcel in) {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
    }

    public static final Creator<ScreenShotBean> CREATOR = new Creator<ScreenShotBean>() {
        @Override
        public ScreenShotBean createFromParcel(Parcel source) {
            return new ScreenShotBean(source);
        }

        @Override
        public ScreenShotBean[] newArray(int size) {
            return new ScreenShotBean[size];
        }
    };
}
