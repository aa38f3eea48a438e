/*
 * Parcelable holder for one popular-party feed entry: an image, an Int id, current and highest
 * heat counts, and two string fields. CREATOR rebuilds an instance through the Parcel constructor,
 * which must mirror writeToParcel field for field.
 */
package com.bralefen.bean.feed

import android.os.Parcel
import android.os.Parcelable

class PopularPartyFeedItemBean() : Parcelable {

    var image: String? = null
    var relateid: Int = 0
    var current_heat: Long = 0
    var highest_heat: Long = 0
    var corner_full: String? = null
    var publicroom: String? = null

    /**
     * The reads must match the write order and the primitive widths exactly: one string, one int,
     * two longs, then two strings.
     */
    constructor(parcel: Parcel) : this() {
        image = parcel.readString()
        relateid = parcel.readInt()
        current_heat = parcel.readLong()
        highest_heat = parcel.readLong()
        corner_full = parcel.readString()
        publicroom = parcel.readString()
    }

    /**
     * Writing relateid with writeInt but the heat values with writeLong fixes the byte layout that
     * the Parcel constructor expects.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(image)
        parcel.writeInt(relateid)
        parcel.writeLong(current_heat)
        parcel.writeLong(highest_heat)
        parcel.writeString(corner_full)
        parcel.writeString(publicroom)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<PopularPartyFeedItemBean> {
        override fun createFromParcel(parcel: Parcel): PopularPartyFeedItemBean {
            return PopularPartyFeedItemBean(parcel)
        }

        override fun newArray(size: Int): Array<PopularPartyFeedItemBean?> {
            return arrayOfNulls(size)
        }
    }


}
