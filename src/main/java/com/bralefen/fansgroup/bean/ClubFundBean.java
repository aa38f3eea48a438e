package com.bralefen.fansgroup.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.lidroid.xutils.BaseBean;

/**
 * The fund of a fans group: its balance, the part of it available now, and the tip that goes with
 * the available part.
 */
public class ClubFundBean extends BaseBean {
    public Fund fund;
    /** The member's daily share of the fund: its tip and state (1 to 4, 2 = can be received). */
    public Receive receive;

    public ClubFundBean() {
    }

    /** The amounts of the fund. */
    public static class Fund implements Parcelable {
        public long balance;
        public long available_balance;
        public String available_balance_tips;

        public Fund() {
        }

        protected Fund(Parcel in) {
            balance = in.readLong();
            available_balance = in.readLong();
            available_balance_tips = in.readString();
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeLong(balance);
            dest.writeLong(available_balance);
            dest.writeString(available_balance_tips);
        }

        @Override
        public int describeContents() {
            return 0;
        }

        public static final Creator<Fund> CREATOR = new Creator<Fund>() {
            @Override
            public Fund createFromParcel(Parcel in) {
                return new Fund(in);
            }

            @Override
            public Fund[] newArray(int size) {
                return new Fund[size];
            }
        };
    }

    protected ClubFundBean(Parcel in) {
        super(in);
        fund = in.readParcelable(Fund.class.getClassLoader());
        receive = in.readParcelable(Receive.class.getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeParcelable(fund, flags);
        dest.writeParcelable(receive, flags);
    }

    /** The receivable share of the fund: its description and its status. */
    public static class Receive implements Parcelable {
        public String description;
        public int status;

        public Receive() {
        }

        protected Receive(Parcel in) {
            description = in.readString();
            status = in.readInt();
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(description);
            dest.writeInt(status);
        }

        @Override
        public int describeContents() {
            return 0;
        }

        public static final Creator<Receive> CREATOR = new Creator<Receive>() {
            @Override
            public Receive createFromParcel(Parcel in) {
                return new Receive(in);
            }

            @Override
            public Receive[] newArray(int size) {
                return new Receive[size];
            }
        };
    }

    public static final Creator<ClubFundBean> CREATOR = new Creator<ClubFundBean>() {
        @Override
        public ClubFundBean createFromParcel(Parcel in) {
            return new ClubFundBean(in);
        }

        @Override
        public ClubFundBean[] newArray(int size) {
            return new ClubFundBean[size];
        }
    };
}
