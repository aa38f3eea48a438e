/*
 * Parcelable holder for an author's uid and nickname. The Parcel constructor reads the fields in
 * the same order that writeToParcel writes them.
 */
package com.bralefen.bean.feed

import android.os.Parcel
import android.os.Parcelable

class PopularPartyAuthorItemBean() : Parcelable {

    var uid: String? = null
    var nickname: String? = null

    /**
     * Both fields are read back in the order they were written, uid then nickname; reordering
     * either side would swap the values.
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

    companion object CREATOR : Parcelable.Creator<PopularPartyAuthorItemBean> {
        override fun createFromParcel(parcel: Parcel): PopularPartyAuthorItemBean {
            return PopularPartyAuthorItemBean(parcel)
        }

        override fun newArray(size: Int): Array<PopularPartyAuthorItemBean?> {
            return arrayOfNulls(size)
        }
    }


}
