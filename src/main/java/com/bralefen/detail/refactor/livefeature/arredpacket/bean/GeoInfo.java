/*
 * Stores a location made of latitude, longitude, address, description and a radius, and makes it
 * Parcelable. ARRedPacket and ScheduleBean each nest one.
 */
package com.bralefen.detail.refactor.livefeature.arredpacket.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * AR红包地理位置信息
 */
public class GeoInfo implements Parcelable {
    public double lat;
    public double lng;
    public String address;
    public String description;
    public long radius;

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The order is lat, lng, address, description, radius. The Parcel constructor reads in exactly
     * this order and with the same types; a mismatch would shift every later field.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeDouble(this.lat);
        dest.writeDouble(this.lng);
        dest.writeString(this.address);
        dest.writeString(this.description);
        dest.writeLong(this.radius);
    }

    public GeoInfo() {
    }

    protected GeoInfo(Parcel in) {
        this.lat = in.readDouble();
        this.lng = in.readDouble();
        this.address = in.readString();
        this.description = in.readString();
        this.radius = in.readLong();
    }

    public static final Parcelable.Creator<GeoInfo> CREATOR = new GeoInfoCreator();
}
