package com.bralefen.bean.feed

import android.os.Parcel
import android.os.Parcelable

import org.json.JSONObject

/**
 * The head of a PAL room list (type 37): background, rank name and title, as for the popular-party list.
 */
class PalRoomInfoBean() : Parcelable {

    var bg: String? = null
    var rank_name: String? = null
    var title: String? = null

    constructor(parcel: Parcel) : this() {
        bg = parcel.readString()
        rank_name = parcel.readString()
        title = parcel.readString()
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(bg)
        parcel.writeString(rank_name)
        parcel.writeString(title)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<PalRoomInfoBean> {
        override fun createFromParcel(parcel: Parcel): PalRoomInfoBean {
            return PalRoomInfoBean(parcel)
        }

        override fun newArray(size: Int): Array<PalRoomInfoBean?> {
            return arrayOfNulls(size)
        }

        /**
         * optString gives an empty string for a missing key. Fields built here are therefore
         * non-null, unlike those read from a parcel.
         */
        fun fromJSON(jsonObject : JSONObject) : PalRoomInfoBean{
            val infoBean = PalRoomInfoBean()
            infoBean.bg = jsonObject.optString("bg")
            infoBean.rank_name = jsonObject.optString("rank_name")
            infoBean.title = jsonObject.optString("title")
            return infoBean
        }

    }
}
