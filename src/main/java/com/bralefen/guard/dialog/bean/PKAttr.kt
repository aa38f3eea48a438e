/*
 * Carries one named attribute with icon, base and current value strings, and moves it through an
 * Android Parcel by writing three of the fields and reading them back in the same order.
 */
package com.bralefen.guard.dialog.bean

import android.os.Parcel
import android.os.Parcelable

class PKAttr() : Parcelable {

    var addition: String? = null// attr添加说明

    var desc: String? = null// atr名称

    var icon: String? = null

    var value: String? = null// attr当前实际值

    var base: String? = null// attr默认基础值

    /**
     * The order desc, icon, base must match the Parcel constructor, and addition and value are not
     * written, so a copy rebuilt from a Parcel has them null.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(desc)
        parcel.writeString(icon)
        parcel.writeString(base)
    }

    override fun describeContents(): Int {
        return 0
    }

    constructor(parcel: Parcel) : this() {
        desc = parcel.readString()
        icon = parcel.readString()
        base = parcel.readString()
    }

    companion object CREATOR : Parcelable.Creator<PKAttr> {
        override fun createFromParcel(parcel: Parcel): PKAttr {
            return PKAttr(parcel)
        }

        override fun newArray(size: Int): Array<PKAttr?> {
            return arrayOfNulls(size)
        }
    }
}
