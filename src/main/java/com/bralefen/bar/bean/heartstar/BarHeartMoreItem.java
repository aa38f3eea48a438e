/*
 * Tracks the state of a load-more row with one int status (none, loading or error). The status
 * starts as none and is parceled as a single int.
 */
package com.bralefen.bar.bean.heartstar;

import android.os.Parcel;
import android.os.Parcelable;

public class BarHeartMoreItem implements Parcelable {

    /**
     * The three states are 1, 2 and 3. A zero or any other value matches none of them, so
     * isLoading and isError both return false for it.
     */
    public static final int STATUS_NONE = 1;
    public static final int STATUS_LOADING = 2;
    public static final int STATUS_ERROR = 3;

    public int status = STATUS_NONE;

    public BarHeartMoreItem() {
    }

    public boolean isLoading(){
        return status == STATUS_LOADING;
    }

    public boolean isError(){
        return status == STATUS_ERROR;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.status);
    }

    protected BarHeartMoreItem(Parcel in) {
        // Any int is accepted here without checking.
        this.status = in.readInt();
    }

    public static final Parcelable.Creator<BarHeartMoreItem> CREATOR = new Parcelable.Creator<BarHeartMoreItem>() {
        @Override
        public BarHeartMoreItem createFromParcel(Parcel source) {
            return new BarHeartMoreItem(source);
        }

        @Override
        public BarHeartMoreItem[] newArray(int size) {
            return new BarHeartMoreItem[size];
        }
    };
}
