/*
 * Groups five nullable Webm descriptors, all unset by default, and implements Parcelable. Its
 * CREATOR rebuilds instances through the Parcel constructor, and describeContents reports no
 * special contents.
 */
package com.bralefen.detail.gift.model.repeat

import android.os.Parcel
import android.os.Parcelable

class RepeatComboBean() : Parcelable {
    var f_l: Webm? = null
    var f_p: Webm? = null
    var n: Webm? = null
    var p: Webm? = null
    var pk: Webm? = null

    constructor(parcel: Parcel) : this() {
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Naming the companion CREATOR exposes it as the static field Android looks up when
     * unparceling.
     */
    companion object CREATOR : Parcelable.Creator<RepeatComboBean> {
        override fun createFromParcel(parcel: Parcel): RepeatComboBean {
            return RepeatComboBean(parcel)
        }

        override fun newArray(size: Int): Array<RepeatComboBean?> {
            return arrayOfNulls(size)
        }
    }

}
