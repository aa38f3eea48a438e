/*
 * A Parcelable holder for six public response fields. writeToParcel writes them in a fixed order,
 * and the protected Parcel constructor reads them back in that same order. toString prints every
 * field, with the string fields quoted.
 */
package com.lidroid.xutils;

import android.os.Parcel;
import android.os.Parcelable;

public class BaseBean implements Parcelable {

    public int errno;
    public String errmsg;
    public int consume;
    public String md5;
    public long time;
    public String data;

    public BaseBean() {
    }

    @Override
    public String toString() {
        return "BaseBean{" +
                "errno=" + errno +
                ", errmsg='" + errmsg + '\'' +
                ", consume=" + consume +
                ", md5='" + md5 + '\'' +
                ", time=" + time +
                ", data='" + data + '\'' +
                '}';
    }

    @Override
    public int describeContents() {
        // Returns 0 because no field carries a file descriptor.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.errno);
        dest.writeString(this.errmsg);
        dest.writeInt(this.consume);
        dest.writeString(this.md5);
        dest.writeLong(this.time);
        dest.writeString(this.data);
    }

    /**
     * The reads must match the write order in writeToParcel exactly. A swapped pair, such as
     * reading md5 before consume, would put values into the wrong fields or misalign every later
     * read.
     */
    protected BaseBean(Parcel in) {
        this.errno = in.readInt();
        this.errmsg = in.readString();
        this.consume = in.readInt();
        this.md5 = in.readString();
        this.time = in.readLong();
        this.data = in.readString();
    }
}
