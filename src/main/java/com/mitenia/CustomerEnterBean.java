/*
 * Holds three boolean flags and carries them through an Android Parcel, after the fields the base
 * bean writes.
 */
package com.mitenia;

import android.os.Parcel;
import android.os.Parcelable;

import com.lidroid.xutils.BaseBean;

public class CustomerEnterBean extends BaseBean {

    public boolean bralefen_customer;

    public boolean bralefen_vip_customer;

    public boolean bralefen_liver_customer;



    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        // Each flag is written as one byte, 1 for true and 0 for false, after the base fields; the
        // parcel constructor must read them in this same order.
        dest.writeByte(this.bralefen_customer ? (byte) 1 : (byte) 0);
        dest.writeByte(this.bralefen_vip_customer ? (byte) 1 : (byte) 0);
        dest.writeByte(this.bralefen_liver_customer ? (byte) 1 : (byte) 0);
    }

    public CustomerEnterBean() {
    }

    protected CustomerEnterBean(Parcel in) {
        super(in);
        // Reads the flags in the order writeToParcel wrote them; any nonzero byte counts as true,
        // so reordering either side would swap the flags.
        this.bralefen_customer = in.readByte() != 0;
        this.bralefen_vip_customer = in.readByte() != 0;
        this.bralefen_liver_customer = in.readByte() != 0;
    }

    /**
     * Lets Parcel rebuild instances through the protected parcel constructor.
     */
    public static final Parcelable.Creator<CustomerEnterBean> CREATOR = new Parcelable.Creator<CustomerEnterBean>() {
        @Override
        public CustomerEnterBean createFromParcel(Parcel source) {
            return new CustomerEnterBean(source);
        }

        @Override
        public CustomerEnterBean[] newArray(int size) {
            return new CustomerEnterBean[size];
        }


    };

    @Override
    public String toString() {
        return "CustomerEnterBean{" +
                "bralefen_customer=" + bralefen_customer +
                ", bralefen_vip_customer=" + bralefen_vip_customer +
                ", bralefen_liver_customer=" + bralefen_liver_customer +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
