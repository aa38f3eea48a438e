/*
 * Parcelable data class describing a live icon, whose parcel constructor reads each field in
 * exactly the order writeToParcel writes them.
 */
package com.bralefen.lashou.bean

import android.os.Parcel
import android.os.Parcelable

data class LiveIcon(var icon_id: String?=null,
                    var activity_id: String?=null,
                    var thumbnail: String?=null,
                    var remark: String?=null,
                    var url: String?=null,
                    var start_time: Long?=null,
                    var end_time: Long?=null,
                    var icon: String?=null,
                    var selected : Boolean = false): Parcelable {
    constructor(parcel: Parcel) : this(
            parcel.readString(),
            parcel.readString(),
            parcel.readString(),
            parcel.readString(),
            parcel.readString(),
            parcel.readValue(Long::class.java.classLoader) as? Long,
            parcel.readValue(Long::class.java.classLoader) as? Long,
            parcel.readString(),
            parcel.readByte() != 0.toByte()) {
    }

    /**
     * Reordering these writes needs the same change in the parcel constructor, or values land in
     * the wrong fields; for example, swapping the two times would swap start_time and end_time.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(icon_id)
        parcel.writeString(activity_id)
        parcel.writeString(thumbnail)
        parcel.writeString(remark)
        parcel.writeString(url)
        parcel.writeValue(start_time)
        parcel.writeValue(end_time)
        parcel.writeString(icon)
        // Writes 1 for true and 0 for false.
        parcel.writeByte(if (selected) 1 else 0)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<LiveIcon> {
        override fun createFromParcel(parcel: Parcel): LiveIcon {
            return LiveIcon(parcel)
        }

        override fun newArray(size: Int): Array<LiveIcon?> {
            return arrayOfNulls(size)
        }
    }

}
