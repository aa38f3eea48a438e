/*
 * Carries a page title, a room id and a request URL, all non-null strings. They are written as
 * three strings after the base fields and read back in the same order.
 */
package com.bralefen.detail.refactor.livefeature.proom.bean

import android.os.Parcel
import android.os.Parcelable

import com.lidroid.xutils.BaseBean

class PRoomBackgroundsPageBean() : BaseBean() {

    var title: String = ""
    var roomId: String = ""
    var requestUrl: String = ""

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        super.writeToParcel(parcel, flags)
        parcel.writeString(title)
        parcel.writeString(roomId)
        parcel.writeString(requestUrl)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<PRoomBackgroundsPageBean> {
        override fun createFromParcel(parcel: Parcel): PRoomBackgroundsPageBean {
            return PRoomBackgroundsPageBean(parcel)
        }

        override fun newArray(size: Int): Array<PRoomBackgroundsPageBean?> {
            return arrayOfNulls(size)
        }
    }

    constructor(parcel: Parcel) : this() {
        // The three fields are non-null Kotlin strings, so writeToParcel writes no null for !! to
        // reject here. Reordering either the writes or the reads would swap values between title,
        // roomId and requestUrl.
        title = parcel.readString()!!
        roomId = parcel.readString()!!
        requestUrl = parcel.readString()!!
    }
}
