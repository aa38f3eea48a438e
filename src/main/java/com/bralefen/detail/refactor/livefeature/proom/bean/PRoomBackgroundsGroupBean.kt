/*
 * Pairs a section title with a list of backgrounds and parcels both after the base fields. Each
 * background is written by its own writeToParcel and rebuilt by PRoomBackgroundBean.CREATOR, so
 * only the fields that bean parcels come through.
 */
package com.bralefen.detail.refactor.livefeature.proom.bean

import android.os.Parcel
import android.os.Parcelable

import com.lidroid.xutils.BaseBean

import java.util.ArrayList

class PRoomBackgroundsGroupBean : BaseBean {

    var title: String? = ""

    var backgrounds: ArrayList<PRoomBackgroundBean>? = null

    constructor() : super()

    /** The base fields, title and backgrounds, read back in this order by the parcel constructor. */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        super.writeToParcel(parcel, flags)
        parcel.writeString(title)
        // writeTypedList writes the size and then each element without a class name. For that
        // reason the reader must be given PRoomBackgroundBean.CREATOR explicitly.
        parcel.writeTypedList(backgrounds)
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

    constructor(parcel: Parcel) : super(parcel) {
        title = parcel.readString()
        // createTypedArrayList returns null when a null list was written. Otherwise it returns a
        // new list of the same size.
        backgrounds = parcel.createTypedArrayList(PRoomBackgroundBean.CREATOR)
    }
}
