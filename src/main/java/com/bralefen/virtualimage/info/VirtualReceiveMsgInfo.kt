/*
 * Parcelable holder for one received message record. The Parcel constructor mirrors writeToParcel
 * exactly: strings first, then the read flag as a byte, then two longs. CREATOR rebuilds single
 * instances and sized arrays from a Parcel.
 */
package com.bralefen.virtualimage.info

import android.os.Parcel
import android.os.Parcelable

class VirtualReceiveMsgInfo() : Parcelable {
    var senderName: String? = null
    var senderIcon: String? = null
    var id: String? = null
    var isRead = false
    var receiver: String? = null
    var sender: String? = null
    var time: String? = null
    /**
     * modTime and addTime default to 0 and are written as raw longs at the end of the parcel.
     */
    var modTime: Long = 0
    var addTime: Long = 0

    /**
     * The read order must stay identical to writeToParcel, or the strings and longs that follow
     * are misread.
     */
    constructor(parcel: Parcel) : this() {
        senderName = parcel.readString()
        senderIcon = parcel.readString()
        id = parcel.readString()
        // Any nonzero byte reads as true.
        isRead = parcel.readByte() != 0.toByte()
        receiver = parcel.readString()
        sender = parcel.readString()
        time = parcel.readString()
        modTime = parcel.readLong()
        addTime = parcel.readLong()
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(senderName)
        parcel.writeString(senderIcon)
        parcel.writeString(id)
        parcel.writeByte(if (isRead) 1 else 0)
        parcel.writeString(receiver)
        parcel.writeString(sender)
        parcel.writeString(time)
        parcel.writeLong(modTime)
        parcel.writeLong(addTime)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<VirtualReceiveMsgInfo> {
        override fun createFromParcel(parcel: Parcel): VirtualReceiveMsgInfo {
            return VirtualReceiveMsgInfo(parcel)
        }

        override fun newArray(size: Int): Array<VirtualReceiveMsgInfo?> {
            return arrayOfNulls(size)
        }
    }
}
