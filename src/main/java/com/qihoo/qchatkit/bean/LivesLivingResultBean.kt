/*
 * Wraps a batch of LiveLivingStatusBean entries so the whole list can travel in one Parcel. It is
 * written as a typed list and read back through LiveLivingStatusBean.CREATOR.
 */
package com.qihoo.qchatkit.bean

import android.os.Parcel
import android.os.Parcelable

import com.lidroid.xutils.BaseBean

import java.util.ArrayList

class LivesLivingResultBean() : BaseBean() {

    /**
     * liveStatuses
     */
    var list: ArrayList<LiveLivingStatusBean>? = null


    constructor(parcel: Parcel) : this() {
        // A list written as null by writeTypedList comes back as null here rather than as an empty
        // list.
        list = parcel.createTypedArrayList(LiveLivingStatusBean.CREATOR)
    }


    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeTypedList(list)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<LivesLivingResultBean> {
        override fun createFromParcel(parcel: Parcel): LivesLivingResultBean {
            return LivesLivingResultBean(parcel)
        }

        override fun newArray(size: Int): Array<LivesLivingResultBean?> {
            return arrayOfNulls(size)
        }
    }

}
