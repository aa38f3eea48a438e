/*
 * Parcelable holder for one received goods record. The Parcel constructor reads the fields back in
 * exactly the order writeToParcel writes them, with the two booleans stored as single bytes.
 * CREATOR lets the platform rebuild instances, and arrays of them, from a Parcel.
 */
package com.bralefen.virtualimage.info

import android.os.Parcel
import android.os.Parcelable

class VirtualReceiveGoodsInfo() : Parcelable {
    var goodsId: String? = null
    var goodsName: String? = null
    var isExpire = false
    var expireTitle: String? = null
    var icon: String? = null
    var receiver: String? = null
    var sender: String? = null
    var expireType: String? = null
    var border: String? = null
    /**
     * Objects made with the no-arg constructor start with select set to true; reading from a
     * Parcel overwrites it.
     */
    var select = true

    /**
     * The reads must follow writeToParcel field for field, so a new field has to go in at the same
     * position in both methods or every later value shifts.
     */
    constructor(parcel: Parcel) : this() {
        goodsId = parcel.readString()
        goodsName = parcel.readString()
        // Any nonzero byte reads as true, and writeToParcel only ever writes 1 or 0.
        isExpire = parcel.readByte() != 0.toByte()
        expireTitle = parcel.readString()
        icon = parcel.readString()
        receiver = parcel.readString()
        sender = parcel.readString()
        expireType = parcel.readString()
        border = parcel.readString()
        select = parcel.readByte() != 0.toByte()
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(goodsId)
        parcel.writeString(goodsName)
        parcel.writeByte(if (isExpire) 1 else 0)
        parcel.writeString(expireTitle)
        parcel.writeString(icon)
        parcel.writeString(receiver)
        parcel.writeString(sender)
        parcel.writeString(expireType)
        parcel.writeString(border)
        parcel.writeByte(if (select) 1 else 0)
    }

    /**
     * Returns 0 because no field holds a file descriptor or other special object.
     */
    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<VirtualReceiveGoodsInfo> {
        override fun createFromParcel(parcel: Parcel): VirtualReceiveGoodsInfo {
            return VirtualReceiveGoodsInfo(parcel)
        }

        override fun newArray(size: Int): Array<VirtualReceiveGoodsInfo?> {
            return arrayOfNulls(size)
        }
    }
}
