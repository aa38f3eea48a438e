/*
 * Holds a single order id string, written after the base fields. CREATOR rebuilds it through the
 * parcel constructor.
 */
package com.bralefen.detail.refactor.livefeature.proom.bean

import android.os.Parcel
import android.os.Parcelable

import com.lidroid.xutils.BaseBean

/**
 * 主播接单接口结果
 */
class PartyRoomAcceptOrderResultBean : BaseBean {

    var orderid: String? = ""

    constructor() : super()

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        super.writeToParcel(parcel, flags)
        parcel.writeString(orderid)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<PartyRoomAcceptOrderResultBean> {
        override fun createFromParcel(parcel: Parcel): PartyRoomAcceptOrderResultBean {
            return PartyRoomAcceptOrderResultBean(parcel)
        }

        override fun newArray(size: Int): Array<PartyRoomAcceptOrderResultBean?> {
            return arrayOfNulls(size)
        }
    }


    constructor(parcel: Parcel) : this() {
        // A null written by writeString reads back as null, which the nullable orderid accepts.
        // The "" default survives only on beans built with the no-arg constructor.
        orderid = parcel.readString()
    }
}
