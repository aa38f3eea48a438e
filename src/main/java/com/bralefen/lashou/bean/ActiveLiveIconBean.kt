/*
 * Parcelable bean holding a nullable list of LiveIcon, which is written after the BaseBean fields
 * and read back in that same order.
 */
package com.bralefen.lashou.bean

import android.os.Parcel
import android.os.Parcelable
import com.lidroid.xutils.BaseBean

class ActiveLiveIconBean : BaseBean {

    var list : List<LiveIcon>? = null
    
    constructor() : super()

    constructor(parcel: Parcel) : super(parcel) {
        // Runs after super(parcel) has consumed the parent's fields, matching writeToParcel's
        // order; a null list written by writeTypedList comes back as null.
        list = parcel.createTypedArrayList(LiveIcon.CREATOR)
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        super.writeToParcel(parcel, flags)
        parcel.writeTypedList(list)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<ActiveLiveIconBean> {
        override fun createFromParcel(parcel: Parcel): ActiveLiveIconBean {
            return ActiveLiveIconBean(parcel)
        }

        override fun newArray(size: Int): Array<ActiveLiveIconBean?> {
            return arrayOfNulls(size)
        }
    }
}
