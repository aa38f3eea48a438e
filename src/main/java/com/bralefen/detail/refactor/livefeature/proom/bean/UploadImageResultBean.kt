/*
 * Holds an uploaded image's url as a non-null string and parcels it as one string after the base
 * data.
 */
package com.bralefen.detail.refactor.livefeature.proom.bean

import android.os.Parcel
import android.os.Parcelable

import com.lidroid.xutils.BaseBean

class UploadImageResultBean: BaseBean {
    /**
     * Defaults to empty, so a bean built with the empty constructor never holds null.
     */
    var url: String = ""

    constructor()

    constructor(parcel: Parcel) : this() {
        // The !! throws NullPointerException if the parcel yields null at this position, keeping
        // url non-null.
        url = parcel.readString()!!
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        super.writeToParcel(parcel, flags)
        parcel.writeString(url)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<UploadImageResultBean> {
        override fun createFromParcel(parcel: Parcel): UploadImageResultBean {
            return UploadImageResultBean(parcel)
        }

        override fun newArray(size: Int): Array<UploadImageResultBean?> {
            return arrayOfNulls(size)
        }
    }
}
