/*
 * Parcelable pair of panel heights in pixels, one for landscape and one for portrait. A value of
 * zero or less counts as not set to the layouts that read it.
 */
package com.bralefen.keybroad;

import android.os.Parcel;
import android.os.Parcelable;

public class KeyBroadBindDataBean implements Parcelable {
    public int landscapeHeight;
    public int verticalHeight;

    public KeyBroadBindDataBean(int landscapeHeight, int verticalHeight) {
        this.landscapeHeight = landscapeHeight;
        this.verticalHeight = verticalHeight;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Written landscape first, then vertical. The Parcel constructor must read in the same
        // order, or the two values come back swapped.
        dest.writeInt(this.landscapeHeight);
        dest.writeInt(this.verticalHeight);
    }

    /**
     * Android uses this factory to rebuild instances and arrays when unparcelling.
     */
    public static final Creator<KeyBroadBindDataBean> CREATOR = new Creator<KeyBroadBindDataBean>() {
        @Override
        public KeyBroadBindDataBean createFromParcel(Parcel in) {
            return new KeyBroadBindDataBean(in);
        }

        @Override
        public KeyBroadBindDataBean[] newArray(int size) {
            return new KeyBroadBindDataBean[size];
        }
    };

    protected KeyBroadBindDataBean(Parcel in) {
        // These zero assignments are overwritten at once by the reads below.
        this.landscapeHeight = 0;
        this.verticalHeight = 0;

        this.landscapeHeight = in.readInt();
        this.verticalHeight = in.readInt();
    }

}
