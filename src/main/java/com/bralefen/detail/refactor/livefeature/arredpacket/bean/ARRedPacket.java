/*
 * Carries one AR red packet's settings (user id, amounts, duration, tips, multiples, a Props item,
 * a GeoInfo location and a type) and lets Android write it to a Parcel and rebuild it.
 * writeToParcel and the Parcel constructor form one contract: both handle the same ten fields,
 * with the same types, in the same order. Any field that is added or moved must change in both.
 * Rebuilding runs through CREATOR, which passes the Parcel to ARRedPacketCreator and from there
 * back to the protected constructor.
 */
package com.bralefen.detail.refactor.livefeature.arredpacket.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * AR红包配置
 */
public class ARRedPacket implements Parcelable {

    public String uid;
    /**
     * 用户红点的总金额
     */
    public String amount;

    public int has_double;

    public String single_amount;

    public long duration;

    public String amount_tips;

    public String multiples;

    public Props item;

    public GeoInfo geo_info;

    public int type;

    @Override
    public String toString() {
        return "ARRedPacket{" +
                "uid='" + uid + '\'' +
                ", amount='" + amount + '\'' +
                ", has_double=" + has_double +
                ", single_amount='" + single_amount + '\'' +
                ", duration=" + duration +
                ", amount_tips='" + amount_tips + '\'' +
                ", multiples='" + multiples + '\'' +
                ", geo_info=" + geo_info +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.uid);
        dest.writeString(this.amount);
        dest.writeInt(this.has_double);
        dest.writeString(this.single_amount);
        dest.writeLong(this.duration);
        dest.writeString(this.amount_tips);
        dest.writeString(this.multiples);
        // geo_info is written with writeParcelable and item with writeValue. The constructor reads
        // each one with the matching call, so the two calls must not be swapped.
        dest.writeParcelable(this.geo_info, flags);
        dest.writeValue(this.item);
        dest.writeInt(this.type);
    }

    public ARRedPacket() {
    }

    protected ARRedPacket(Parcel in) {
        this.uid = in.readString();
        this.amount = in.readString();
        this.has_double = in.readInt();
        this.single_amount = in.readString();
        this.duration = in.readLong();
        this.amount_tips = in.readString();
        this.multiples = in.readString();
        this.geo_info = in.readParcelable(GeoInfo.class.getClassLoader());
        this.item = (Props) in.readValue(Props.class.getClassLoader());
        this.type = in.readInt();
    }

    public static final Creator<ARRedPacket> CREATOR = new ARRedPacketCreator();
}
