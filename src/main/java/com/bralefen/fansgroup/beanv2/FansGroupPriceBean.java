/*
 * Describes one price option of the fan club by day count, amount, ratio and a visibility flag,
 * with a shared default option in PRICE_BEAN. Parcelling writes BaseBean's data first and these
 * four fields after it, and the Parcel constructor reads them in that order.
 */
package com.bralefen.fansgroup.beanv2;

import android.os.Parcel;
import android.os.Parcelable;

import com.lidroid.xutils.BaseBean;

@SuppressWarnings("NullableProblems")
public class FansGroupPriceBean extends BaseBean implements Parcelable {

    public static final int DEFAULT_PRICE_COUNT = 3;

    public static final int DEFAULT_SELECT_PRICE_INDEX = 0;
    /**
     * A single shared instance with day 30, amount 10, ratio 1.0 and is_show 1; its fields are
     * public and mutable, so any change to it is seen by every user.
     */
    public static final FansGroupPriceBean PRICE_BEAN = new FansGroupPriceBean(30, 10, 1.0f, 1);

    public int day;
    public int amount;
    public float ratio;
    /**
     * Defaults to 1, so a bean from the no-arg constructor counts as shown until is_show is set.
     */
    public int is_show = 1;

    public boolean canshow() {
        // Only the exact value 1 shows; 0, 2 or -1 all read as hidden.
        return this.is_show == 1;
    }

    @Override
    public String toString() {
        return "FansGroupPriceBean{" +
                "day=" + day +
                ", amount=" + amount +
                ", ratio=" + ratio +
                ", is_show=" + is_show +
                '}';
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeInt(this.day);
        dest.writeInt(this.amount);
        dest.writeFloat(this.ratio);
        dest.writeInt(this.is_show);
    }

    public FansGroupPriceBean() {
    }

    public FansGroupPriceBean(int day, int amount, float ratio, int is_show) {
        this.day = day;
        this.amount = amount;
        this.ratio = ratio;
        this.is_show = is_show;
    }

    protected FansGroupPriceBean(Parcel in) {
        super(in);
        this.day = in.readInt();
        this.amount = in.readInt();
        this.ratio = in.readFloat();
        this.is_show = in.readInt();
    }

    public static final Parcelable.Creator<FansGroupPriceBean> CREATOR = new Parcelable.Creator<FansGroupPriceBean>() {
        @Override
        public FansGroupPriceBean createFromParcel(Parcel source) {
            return new FansGroupPriceBean(source);
        }

        @Override
        public FansGroupPriceBean[] newArray(int size) {
            return new FansGroupPriceBean[size];
        }
    };
}
