package com.bralefen.fansgroup.beanv2;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The common base of the fans-group task payloads (mission progress, task card). It holds no
 * fields of its own: subclasses write their part after {@link #writeToParcel} and read it after
 * {@link #BaseTaskBean(Parcel)}, so both ends stay aligned.
 */
public abstract class BaseTaskBean implements Parcelable {

    public BaseTaskBean() {
    }

    protected BaseTaskBean(Parcel in) {
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
