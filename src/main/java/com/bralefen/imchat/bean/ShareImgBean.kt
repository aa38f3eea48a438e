/*
 * Carries share details between Android components as a Parcelable: writeToParcel flattens every
 * field, and the Parcel constructor, reached through CREATOR, reads them back in the same order.
 */
package com.bralefen.imchat.bean

import android.os.Parcel
import android.os.Parcelable

class ShareImgBean() : Parcelable {
    var from = 0
    var imRecevierID: String? = null
    var qhRecevierID: String? = null
    var imNum = 0
    var qhNum = 0
    var contentBin: String? = null
    var iconPath: String? = null
    var subtype: String? = null
    var isImgShare = false
    var isOnlyImgShare = false

    /**
     * Reads must mirror writeToParcel exactly, field by field; changing the order or adding a
     * field on only one side shifts every later value.
     */
    constructor(parcel: Parcel) : this() {
        from = parcel.readInt()
        imRecevierID = parcel.readString()
        qhRecevierID = parcel.readString()
        imNum = parcel.readInt()
        qhNum = parcel.readInt()
        contentBin = parcel.readString()
        iconPath = parcel.readString()
        subtype = parcel.readString()
        // Booleans travel as one byte each; any non-zero byte reads as true, so the 1 written for
        // true comes back as true.
        isImgShare = parcel.readByte() != 0.toByte()
        isOnlyImgShare = parcel.readByte() != 0.toByte()
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(from)
        parcel.writeString(imRecevierID)
        parcel.writeString(qhRecevierID)
        parcel.writeInt(imNum)
        parcel.writeInt(qhNum)
        parcel.writeString(contentBin)
        parcel.writeString(iconPath)
        parcel.writeString(subtype)
        parcel.writeByte(if (isImgShare) 1 else 0)
        parcel.writeByte(if (isOnlyImgShare) 1 else 0)
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Android looks up this object by the name CREATOR; the array from newArray starts with every
     * slot null.
     */
    companion object CREATOR : Parcelable.Creator<ShareImgBean> {
        override fun createFromParcel(parcel: Parcel): ShareImgBean {

            return ShareImgBean(parcel)
        }

        override fun newArray(size: Int): Array<ShareImgBean?> {
            return arrayOfNulls(size)
        }
    }
}
