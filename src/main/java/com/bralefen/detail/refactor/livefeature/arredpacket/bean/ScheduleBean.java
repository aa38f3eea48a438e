/*
 * Holds a schedule id, a usage type and a GeoInfo location, and makes them Parcelable. The nested
 * GeoInfo is written and read through its own Parcelable code.
 */
package com.bralefen.detail.refactor.livefeature.arredpacket.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class ScheduleBean implements Parcelable {

    /**
     * 排期ID
     */
    public String schedule_id;

    /**
     * 社交AR红包使用类型
     */
    public String ar_usage;

    /**
     * 地理信息
     */
    public GeoInfo geo_info;

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Must match the constructor's read order: schedule_id, ar_usage, then geo_info.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.schedule_id);
        dest.writeString(this.ar_usage);
        dest.writeParcelable(this.geo_info, flags);
    }

    public ScheduleBean() {
    }

    protected ScheduleBean(Parcel in) {
        this.schedule_id = in.readString();
        this.ar_usage = in.readString();
        // A null geo_info written by writeParcelable comes back as null here.
        this.geo_info = in.readParcelable(GeoInfo.class.getClassLoader());
    }

    public static final Parcelable.Creator<ScheduleBean> CREATOR = new ScheduleBeanCreator();
}
