/*
 * Parcelable holder for a nullable uid and nickname. writeToParcel writes these two strings in
 * that order, and the parcel constructor reads them back in the same order.
 */
package com.bralefen.bean.feed

import android.os.Parcel
import android.os.Parcelable

class BandstandAuthorItemBean() : Parcelable {

    var uid: String? = null
    var nickname: String? = null

    /**
     * Reads in the same order writeToParcel writes. A null string that was written comes back as
     * null.
     */
    constructor(parcel: Parcel) : this() {
        uid = parcel.readString()
        nickname = parcel.readString()
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(uid)
        parcel.writeString(nickname)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<BandstandAuthorItemBean> {
        override fun createFromParcel(parcel: Parcel): BandstandAuthorItemBean {
            return BandstandAuthorItemBean(parcel)
        }

        override fun newArray(size: Int): Array<BandstandAuthorItemBean?> {
            return arrayOfNulls(size)
        }
    }
}
