/*
 * Holds a background string along with Tab and Side lists. Only background passes through the
 * Parcel methods here: writeToParcel appends it after the BaseBean data, and the Parcel
 * constructor, which CREATOR calls, reads it.
 */
package com.bralefen.guard.dialog.bean

import android.os.Parcel
import android.os.Parcelable
import com.lidroid.xutils.BaseBean

class MyVirtualPKInfo() : BaseBean() {

    var background: String? = null
    var tab: ArrayList<Tab>? = null
    var side: ArrayList<Side>? = null

    constructor(parcel: Parcel) : this() {
        background = parcel.readString()
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // The superclass writes its data first, so background comes after it in the Parcel.
        super.writeToParcel(parcel, flags)
        parcel.writeString(background)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<MyVirtualPKInfo> {
        override fun createFromParcel(parcel: Parcel): MyVirtualPKInfo {
            return MyVirtualPKInfo(parcel)
        }

        override fun newArray(size: Int): Array<MyVirtualPKInfo?> {
            return arrayOfNulls(size)
        }
    }
}
