package com.bralefen.bean.feed

import android.os.Parcel
import android.os.Parcelable

import org.json.JSONObject

/**
 * One room of a PAL room list: a live feed whose common fields sit in "feed".
 */
class PalRoomItemLiveFeed : LiveFeed {

    companion object CREATOR : Parcelable.Creator<PalRoomItemLiveFeed> {

        /**
         * Null when json is null or has no "feed" object.
         */
        fun fromJSON(json: JSONObject?): PalRoomItemLiveFeed? {
            val feedObj = json?.optJSONObject("feed") ?: return null
            val item = PalRoomItemLiveFeed()
            item.parseJSON(json, feedObj)
            item.relateid = feedObj.optString("relateid")
            item.tjdot = feedObj.optString("tjdot")
            item.prohibit_play_in_list = feedObj.optBoolean("prohibit_play_in_list", false)
            item.force_play_in_list = feedObj.optBoolean("force_play_in_list", false)
            return item
        }

        override fun createFromParcel(parcel: Parcel): PalRoomItemLiveFeed = PalRoomItemLiveFeed(parcel, parcel.readInt())

        override fun newArray(size: Int): Array<PalRoomItemLiveFeed?> = arrayOfNulls(size)
    }

    constructor() : super()

    constructor(parcel: Parcel, type: Int) : super(parcel, type)
}
