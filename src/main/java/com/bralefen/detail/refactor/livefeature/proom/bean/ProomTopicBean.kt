/*
 * Holds one topic title and parcels it as a single string after the base data, with CREATOR
 * passing rebuilds to the Parcel constructor.
 */
package com.bralefen.detail.refactor.livefeature.proom.bean

import android.os.Parcel
import android.os.Parcelable

import com.lidroid.xutils.BaseBean

class ProomTopicBean: BaseBean {
    var title: String? = ""

    constructor()

    constructor(parcel: Parcel) : this() {
        // readString can return null, so the title stays nullable despite its empty default.
        title = parcel.readString()
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        super.writeToParcel(parcel, flags)
        parcel.writeString(title)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<ProomTopicBean> {
        override fun createFromParcel(parcel: Parcel): ProomTopicBean {
            return ProomTopicBean(parcel)
        }

        override fun newArray(size: Int): Array<ProomTopicBean?> {
            return arrayOfNulls(size)
        }
    }
}
