package com.bralefen.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.bralefen.bean.equipments.activity.ActivityBean;

/**
 * Room-scoped equipment of a user (AuchorBean.room_user_package), for example the worship title and chat background.
 */
public class RoomUserPackage implements Parcelable {

    public ActivityBean worship_equip;

    public RoomUserPackage() {
    }

    protected RoomUserPackage(Parcel in) {
        this.worship_equip = in.readParcelable(ActivityBean.class.getClassLoader());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(this.worship_equip, flags);
    }

    public static final Creator<RoomUserPackage> CREATOR = new Creator<RoomUserPackage>() {
        @Override
        public RoomUserPackage createFromParcel(Parcel source) {
            return new RoomUserPackage(source);
        }

        @Override
        public RoomUserPackage[] newArray(int size) {
            return new RoomUserPackage[size];
        }
    };
}
