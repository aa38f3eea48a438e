/*
 * Parcelable holder for a reason string, its colour value string and an integer relateid. They are
 * serialized as two strings followed by one int.
 */
package com.bralefen.bean.feed

import android.os.Parcel
import android.os.Parcelable

class BandstandFeedItemBean() : Parcelable {

    var reason: String? = null
    var reason_color_value: String? = null
    /**
     * Stays 0 when the bean is built with the no-arg constructor and not filled in.
     */
    var relateid: Int = 0

    /**
     * Read order must match writeToParcel: reason, then reason_color_value, then relateid.
     * Reordering either side corrupts every later field.
     */
    constructor(parcel: Parcel) : this() {
        reason = parcel.readString()
        reason_color_value = parcel.readString()
        relateid = parcel.readInt()
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(reason)
        parcel.writeString(reason_color_value)
        parcel.writeInt(relateid)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<BandstandFeedItemBean> {
        override fun createFromParcel(parcel: Parcel): BandstandFeedItemBean {
            return BandstandFeedItemBean(parcel)
        }

        override fun newArray(size: Int): Array<BandstandFeedItemBean?> {
            return arrayOfNulls(size)
        }
    }
}
