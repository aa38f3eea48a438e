package com.bralefen.pk.linkpk.bean

import android.os.Parcel
import android.os.Parcelable

import com.lidroid.xutils.BaseBean

/**
 * Holds one PK dialog style, made up of an integer pkType and three nullable texts (icon, title
 * and desc), and flattens it to a Parcel field by field.
 */
class PkDisplayConfigItemBean() : BaseBean(), Parcelable {
    var pkType: Int = 0
    /**
     * The texts start as empty strings but are nullable, because Parcel.readString can return null
     * for a value written as null.
     */
    var icon: String? = ""
    var title: String? = ""
    var desc: String? = ""

    /**
     * Writes icon, title, desc and pkType in the order the Parcel constructor reads them.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(icon)
        parcel.writeString(title)
        parcel.writeString(desc)
        parcel.writeInt(pkType)
    }

    override fun describeContents(): Int {
        return 0
    }

    constructor(parcel: Parcel) : this() {
        icon = parcel.readString()
        title = parcel.readString()
        desc = parcel.readString()
        // pkType comes last, after the three strings, so its int is read from the position where
        // writeToParcel placed it.
        pkType = parcel.readInt()
    }

    companion object CREATOR : Parcelable.Creator<PkDisplayConfigItemBean> {
        override fun createFromParcel(parcel: Parcel): PkDisplayConfigItemBean {
            return PkDisplayConfigItemBean(
                parcel
            )
        }

        /**
         * Returns an array of the requested size filled with nulls, which Parcel fills in when
         * reading typed arrays.
         */
        override fun newArray(size: Int): Array<PkDisplayConfigItemBean?> {
            return arrayOfNulls(size)
        }
    }

}
