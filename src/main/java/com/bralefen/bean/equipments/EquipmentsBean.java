package com.bralefen.bean.equipments;

import android.os.Parcel;
import android.os.Parcelable;

import com.bralefen.bean.equipments.activity.ActivityBean;

/**
 * What a user wears (AuchorBean.equipments), parsed with Gson from "equipments".
 */
public class EquipmentsBean implements Parcelable {

    public ActivityBean activity;

    public EquipmentsBean() {
    }

    protected EquipmentsBean(Parcel in) {
        this.activity = in.readParcelable(ActivityBean.class.getClassLoader());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(this.activity, flags);
    }

    public static final Creator<EquipmentsBean> CREATOR = new Creator<EquipmentsBean>() {
        @Override
        public EquipmentsBean createFromParcel(Parcel source) {
            return new EquipmentsBean(source);
        }

        @Override
        public EquipmentsBean[] newArray(int size) {
            return new EquipmentsBean[size];
        }
    };
}
