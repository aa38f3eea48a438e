/*
 * Holds an invite message split into prefix, middle and suffix parts, and parcels the three
 * strings so it can be nested in RoomEnterGuidanceBean.
 */
package com.bralefen.bean

import android.os.Parcel
import android.os.Parcelable

import com.lidroid.xutils.BaseBean

class RoomEnterMsgBean() : BaseBean(), Parcelable {
    var mid: String? = ""            //中间部分信息
    var prefix: String? = ""        //前半部分信息
    var suffix: String? = ""        //后半部分信息

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // The strings are written as mid, prefix, suffix rather than in declaration order, and the
        // Parcel constructor must read them in this same order.
        parcel.writeString(mid)
        parcel.writeString(prefix)
        parcel.writeString(suffix)
    }

    override fun describeContents(): Int {
        return 0
    }

    constructor(parcel: Parcel) : this() {
        mid = parcel.readString()
        prefix = parcel.readString()
        suffix = parcel.readString()
    }

    companion object CREATOR : Parcelable.Creator<RoomEnterMsgBean> {
        override fun createFromParcel(parcel: Parcel): RoomEnterMsgBean {
            return RoomEnterMsgBean(parcel)
        }

        override fun newArray(size: Int): Array<RoomEnterMsgBean?> {
            return arrayOfNulls(size)
        }
    }

}
