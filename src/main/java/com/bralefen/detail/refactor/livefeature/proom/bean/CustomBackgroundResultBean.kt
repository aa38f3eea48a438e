/*
 * Wraps a single nullable PRoomBackgroundBean and parcels it nested, as one parcelable value.
 * CREATOR rebuilds the wrapper through the parcel constructor.
 */
package com.bralefen.detail.refactor.livefeature.proom.bean

import android.os.Parcel
import android.os.Parcelable

import com.lidroid.xutils.BaseBean

/**
 * 自定义背景
 */
class CustomBackgroundResultBean() : BaseBean() {

    var background: PRoomBackgroundBean? = null

    constructor(parcel: Parcel) : this() {
        // The class loader lets readParcelable resolve the nested bean's CREATOR. When
        // writeParcelable wrote null, background stays null.
        background = parcel.readParcelable(PRoomBackgroundBean::class.java.classLoader)
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        super.writeToParcel(parcel, flags)
        parcel.writeParcelable(background, flags)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<CustomBackgroundResultBean> {
        override fun createFromParcel(parcel: Parcel): CustomBackgroundResultBean {
            return CustomBackgroundResultBean(parcel)
        }

        override fun newArray(size: Int): Array<CustomBackgroundResultBean?> {
            return arrayOfNulls(size)
        }
    }
}
