package com.bralefen.detail.refactor.livefeature.proom.bean

import android.os.Parcel
import android.os.Parcelable

import com.lidroid.xutils.BaseBean

import java.util.ArrayList

class PRoomBackgroundsGroupBean() : BaseBean() {

    var title: String? = ""

    var backgrounds: ArrayList<PRoomBackgroundBean>? = null

    /**
     * Only title is parcelled; backgrounds is not written, so a bean rebuilt by CREATOR has a null
     * backgrounds list.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        super.writeToParcel(parcel, flags)
        parcel.writeString(title)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<PRoomBackgroundsGroupBean> {
        override fun createFromParcel(parcel: Parcel): PRoomBackgroundsGroupBean {
            return PRoomBackgroundsGroupBean(parcel)
        }

        override fun newArray(size: Int): Array<PRoomBackgroundsGroupBean?> {
            return arrayOfNulls(size)
        }
    }

    constructor(parcel: Parcel) : this() {
        title = parcel.readString()
    }
}
