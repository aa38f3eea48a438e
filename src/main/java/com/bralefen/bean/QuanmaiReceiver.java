/*
 * Carries a receiver's AuchorBean together with six long totals between components as a
 * Parcelable. writeToParcel writes the bean first and then the longs in declared order, and the
 * Parcel constructor reads them in that same order.
 */
package com.bralefen.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class QuanmaiReceiver implements Parcelable {

    public AuchorBean auchorBean;

    public long receiver_income_p_seven_days;

    public long receiver_balance;

    public long receiver_income;

    public long receiver_income_b;

    public long receiver_income_p;// 已经合并过的feed的礼物流水总和


    public long receiver_income_p_single_feed;// 当前合并feed的礼物流水

    public QuanmaiReceiver() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Written through writeParcelable, so a null auchorBean is stored as null and comes back
        // null.
        dest.writeParcelable(this.auchorBean, flags);
        dest.writeLong(this.receiver_income_p_seven_days);
        dest.writeLong(this.receiver_balance);
        dest.writeLong(this.receiver_income);
        dest.writeLong(this.receiver_income_b);
        dest.writeLong(this.receiver_income_p);
        dest.writeLong(this.receiver_income_p_single_feed);
    }

    protected QuanmaiReceiver(Parcel in) {
        // Uses AuchorBean's class loader to rebuild the nested bean; the six longs that follow are
        // only read correctly if this read comes first.
        this.auchorBean = in.readParcelable(AuchorBean.class.getClassLoader());
        this.receiver_income_p_seven_days = in.readLong();
        this.receiver_balance = in.readLong();
        this.receiver_income = in.readLong();
        this.receiver_income_b = in.readLong();
        this.receiver_income_p = in.readLong();
        this.receiver_income_p_single_feed = in.readLong();
    }

    public static final Creator<QuanmaiReceiver> CREATOR = new Creator<QuanmaiReceiver>() {
        @Override
        public QuanmaiReceiver createFromParcel(Parcel source) {
            return new QuanmaiReceiver(source);
        }

        @Override
        public QuanmaiReceiver[] newArray(int size) {
            return new QuanmaiReceiver[size];
        }
    };
}
