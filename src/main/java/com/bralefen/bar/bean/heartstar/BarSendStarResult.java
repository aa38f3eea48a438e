/*
 * Holds the result of sending a star: a remaining time, a repeat id and a repeat count that is
 * stored as a string. All three are parceled after the BaseBean's fields.
 */
package com.bralefen.bar.bean.heartstar;

import android.os.Parcel;
import android.os.Parcelable;

import com.lidroid.xutils.BaseBean;

public class BarSendStarResult extends BaseBean {

    public long remain_time;
    public String repeat_id;
    public String repeat_num;

    public BarSendStarResult() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        // remain_time goes first as a long, then both strings. The Parcel constructor must read
        // them back in this same order after super(in).
        dest.writeLong(this.remain_time);
        dest.writeString(this.repeat_id);
        dest.writeString(this.repeat_num);
    }

    protected BarSendStarResult(Parcel in) {
        super(in);
        this.remain_time = in.readLong();
        this.repeat_id = in.readString();
        this.repeat_num = in.readString();
    }

    public static final Parcelable.Creator<BarSendStarResult> CREATOR = new Parcelable.Creator<BarSendStarResult>() {
        @Override
        public BarSendStarResult createFromParcel(Parcel source) {
            return new BarSendStarResult(source);
        }

        @Override
        public BarSendStarResult[] newArray(int size) {
            return new BarSendStarResult[size];
        }
    };

    @Override
    public String toString() {
        // For example, remain_time 120, repeat_id "x" and repeat_num "3" give
        // BarSendStarResult{remain_time=120, repeat_id='x', repeat_num='3'}. Both strings are
        // quoted, and a null one prints as 'null'.
        final StringBuilder sb = new StringBuilder("BarSendStarResult{");
        sb.append("remain_time=").append(remain_time);
        sb.append(", repeat_id='").append(repeat_id).append('\'');
        sb.append(", repeat_num='").append(repeat_num).append('\'');
        sb.append('}');
        return sb.toString();
    }
}
