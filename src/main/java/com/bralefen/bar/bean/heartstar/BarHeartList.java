/*
 * Holds one batch of heart senders with an offset, a more flag, check and heart counts and the
 * list of sender items. All of these are parceled after the BaseBean's own fields.
 */
package com.bralefen.bar.bean.heartstar;

import android.os.Parcel;
import android.os.Parcelable;

import com.lidroid.xutils.BaseBean;

import java.util.List;

public class BarHeartList extends BaseBean {

    public String offset;
    public boolean more;
    public int check_number;
    public int heart_number;
    public List<BarHeartSenderItem> sender_list;

    public BarHeartList() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(this.offset);
        dest.writeByte(this.more ? (byte) 1 : (byte) 0);
        dest.writeInt(this.check_number);
        dest.writeInt(this.heart_number);
        // writeTypedList writes each BarHeartSenderItem through that item's own writeToParcel.
        // createTypedArrayList must read it back with the same CREATOR, and a null list reads back
        // as null.
        dest.writeTypedList(this.sender_list);
    }

    protected BarHeartList(Parcel in) {
        // super(in) must run first because the base bean wrote its fields before offset.
        super(in);
        this.offset = in.readString();
        this.more = in.readByte() != 0;
        this.check_number = in.readInt();
        this.heart_number = in.readInt();
        this.sender_list = in.createTypedArrayList(BarHeartSenderItem.CREATOR);
    }

    public static final Parcelable.Creator<BarHeartList> CREATOR = new Parcelable.Creator<BarHeartList>() {
        @Override
        public BarHeartList createFromParcel(Parcel source) {
            return new BarHeartList(source);
        }

        @Override
        public BarHeartList[] newArray(int size) {
            return new BarHeartList[size];
        }
    };
}
