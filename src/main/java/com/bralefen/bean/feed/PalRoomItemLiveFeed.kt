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
            item.feed = PalRoomFeed(feedObj.optJSONObject("feed")?.let { social ->
                PalRoomSocial(
                    social.optString("business_level_3"),
                    social.optString("social_playing_desc"),
                    social.optString("social_bg").ifEmpty { null },
                    social.optJSONArray("avatar_group")?.let { array -> (0 until array.length()).map { array.optString(it) } },
                )
            })
            return item
        }

        override fun createFromParcel(parcel: Parcel): PalRoomItemLiveFeed = PalRoomItemLiveFeed(parcel, parcel.readInt())

        override fun newArray(size: Int): Array<PalRoomItemLiveFeed?> = arrayOfNulls(size)
    }

    /**
     * The grid's kind of cell: 20 is the "more" cell that PalRoomView adds to a short list, any
     * other value a room.
     */
    @JvmField
    var palRoomItemtype: Int = 0

    fun setPalRoomItemtype(type: Int) {
        palRoomItemtype = type
    }

    /** The item's "feed" object; its own "feed" holds the room's social look (PalRoomSocial). */
    var feed: PalRoomFeed? = null

    class PalRoomFeed(val feed: PalRoomSocial?)

    /** Business kind ("solo"), what is being played, background and the avatars of who is in. */
    class PalRoomSocial(
        val business_level_3: String?,
        val social_playing_desc: String?,
        val social_bg: String?,
        val avatar_group: List<String>?,
    )

    constructor() : super()

    constructor(parcel: Parcel, type: Int) : super(parcel, type)
}
