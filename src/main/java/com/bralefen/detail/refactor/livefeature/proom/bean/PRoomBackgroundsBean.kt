/*
 * Holds a nullable list of PRoomBackgroundsGroupBean and carries it through a Parcel after the
 * base fields. CREATOR is the way back from a Parcel to a bean.
 */
package com.bralefen.detail.refactor.livefeature.proom.bean

import android.os.Parcel
import android.os.Parcelable

import com.lidroid.xutils.BaseBean

import java.util.ArrayList

class PRoomBackgroundsBean : BaseBean {

    var list: ArrayList<PRoomBackgroundsGroupBean>? = null

    constructor() : super()

    /**
     * Reads the base fields and the list written by writeToParcel, so a bean rebuilt by CREATOR
     * keeps its groups.
     */
    constructor(parcel: Parcel) : super(parcel) {
        // readArrayList returns an untyped list, so this cast is unchecked. It holds only while
        // the list written by writeList contains group beans alone.
        @Suppress("UNCHECKED_CAST")
        list = parcel.readArrayList(PRoomBackgroundsGroupBean::class.java.classLoader) as ArrayList<PRoomBackgroundsGroupBean>?
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        super.writeToParcel(parcel, flags)
        // writeList stores each element with its class name, so each group is rebuilt by its own
        // CREATOR. A null list reads back as null.
        parcel.writeList(list)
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
