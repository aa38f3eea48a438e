/*
 * Holds one sub-tab's name and rank name and parcels them as two strings, name first. The Parcel
 * constructor must keep that order to match writeToParcel.
 */
package com.bralefen.bean.feed

import android.os.Parcel
import android.os.Parcelable

class PartySubTabBean() : Parcelable {

    //	"name": "产品组",
    var name:String? = null

    //"rank_name": "产品运气榜"
    var rank_name:String?=null

    constructor(parcel: Parcel) : this() {
        name = parcel.readString()
        rank_name = parcel.readString()
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(name)
        dest.writeString(rank_name)
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Because the companion is named CREATOR, PartyRoomBean can pass PartySubTabBean itself to
     * createTypedArrayList.
     */
    companion object CREATOR : Parcelable.Creator<PartySubTabBean> {
        override fun createFromParcel(parcel: Parcel): PartySubTabBean {
            return PartySubTabBean(parcel)
        }

        override fun newArray(size: Int): Array<PartySubTabBean?> {
            return arrayOfNulls(size)
        }
    }


}
