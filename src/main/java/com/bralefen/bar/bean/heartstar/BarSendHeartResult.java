/*
 * Holds the result of sending a heart: whether it counted as a heart, plus a repeat id and a
 * repeat count. These are parceled after the BaseBean's fields and can be printed through
 * toString.
 */
package com.bralefen.bar.bean.heartstar;

import android.os.Parcel;
import android.os.Parcelable;

import com.lidroid.xutils.BaseBean;

public class BarSendHeartResult extends BaseBean {

    public boolean is_heart;
    public String repeat_id;
    public int repeat_num;

    public BarSendHeartResult() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order is base fields, then is_heart as one byte, repeat_id and repeat_num. The
        // Parcel constructor reads them back in this same order after super(in).
        super.writeToParcel(dest, flags);
        dest.writeByte(this.is_heart ? (byte) 1 : (byte) 0);
        dest.writeString(this.repeat_id);
        dest.writeInt(this.repeat_num);
    }

    protected BarSendHeartResult(Parcel in) {
        super(in);
        this.is_heart = in.readByte() != 0;
        this.repeat_id = in.readString();
        this.repeat_num = in.readInt();
    }

    public static final Parcelable.Creator<BarSendHeartResult> CREATOR = new Parcelable.Creator<BarSendHeartResult>() {
        @Override
        public BarSendHeartResult createFromParcel(Parcel source) {
            return new BarSendHeartResult(source);
        }

        @Override
        public BarSendHeartResult[] newArray(int size) {
            return new BarSendHeartResult[size];
        }
    };

    @Override
    public String toString() {
        // Produces text such as BarSendHeartResult{is_heart=true, repeat_id='a1', repeat_num=2}. A
        // null repeat_id prints as 'null' inside the quotes, and base bean fields are not
        // included.
        final StringBuilder sb = new StringBuilder("BarSendHeartResult{");
        sb.append("is_heart=").append(is_heart);
        sb.append(", repeat_id='").append(repeat_id).append('\'');
        sb.append(", repeat_num=").append(repeat_num);
        sb.append('}');
        return sb.toString();
    }
}
