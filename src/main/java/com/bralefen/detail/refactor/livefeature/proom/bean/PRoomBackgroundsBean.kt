package com.bralefen.detail.refactor.livefeature.proom.bean

import android.os.Parcel
import android.os.Parcelable

import com.lidroid.xutils.BaseBean

import java.util.ArrayList

class PRoomBackgroundsBean() : BaseBean() {

    var list: ArrayList<PRoomBackgroundsGroupBean>? = null

    /**
     * Reads nothing from the parcel, so list is always null on a bean rebuilt by CREATOR.
     */
    constructor(parcel: Parcel) : this() {
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<PRoomBackgroundsBean> {
        override fun createFromParcel(parcel: Parcel): PRoomBackgroundsBean {
            return PRoomBackgroundsBean(parcel)
        }

        override fun newArray(size: Int): Array<PRoomBackgroundsBean?> {
            return arrayOfNulls(size)
        }
    }
}
