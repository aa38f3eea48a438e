/*
 * Describes one tab by its normal and selected icons, name, type and url, and passes those five
 * strings through an Android Parcel in one fixed order shared by writeToParcel and the Parcel
 * constructor.
 */
package com.bralefen.guard.dialog.bean

import android.os.Parcel
import android.os.Parcelable

class Tab() : Parcelable {
    var norIcon: String? = null

    var selIcon: String? = null

    var tabName: String? = null

    var tabType: String? = null

    var url: String? = null

    /**
     * position, clickRedDot, actionType and androidVersion are not written, so a Parcel-built Tab
     * has them null or false.
     */
    var position: String? = null

    var clickRedDot: Boolean = false

    var actionType: String? = null

    var androidVersion: String? = null

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(norIcon)
        parcel.writeString(selIcon)
        parcel.writeString(tabName)
        parcel.writeString(tabType)
        parcel.writeString(url)
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Each read mirrors the write order, and swapping any two reads shifts every later string.
     */
    constructor(parcel: Parcel) : this() {
        norIcon = parcel.readString()
        selIcon = parcel.readString()
        tabName = parcel.readString()
        tabType = parcel.readString()
        url = parcel.readString()
    }

    companion object CREATOR : Parcelable.Creator<Tab> {
        override fun createFromParcel(parcel: Parcel): Tab {
            return Tab(parcel)
        }

        override fun newArray(size: Int): Array<Tab?> {
            return arrayOfNulls(size)
        }
    }
}
