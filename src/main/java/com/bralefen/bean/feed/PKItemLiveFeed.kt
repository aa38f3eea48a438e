package com.bralefen.bean.feed

import android.os.Parcel
import android.os.Parcelable

import org.json.JSONObject

/**
 * One side of a PK feed: a live feed whose common fields sit in "feed".
 */
class PKItemLiveFeed : LiveFeed {

    companion object CREATOR : Parcelable.Creator<PKItemLiveFeed> {

        /**
         * Null when json is null or has no "feed" object.
         */
        fun fromJSON(json: JSONObject?): PKItemLiveFeed? {
            val feedObj = json?.optJSONObject("feed") ?: return null
            val item = PKItemLiveFeed()
            item.parseJSON(json, feedObj)
            item.relateid = feedObj.optString("relateid")
            item.tjdot = feedObj.optString("tjdot")
            item.prohibit_play_in_list = feedObj.optBoolean("prohibit_play_in_list", false)
            item.force_play_in_list = feedObj.optBoolean("force_play_in_list", false)
            item.audienceAvatarList = feedObj.optJSONArray("audiences")?.let { list ->
                (0 until list.length()).mapNotNull { i ->
                    val audience = list.opt(i)
                    (if (audience is JSONObject) audience.optString("avatar") else audience?.toString())
                        ?.takeIf { it.isNotEmpty() }
                }
            }
            return item
        }

        override fun createFromParcel(parcel: Parcel): PKItemLiveFeed = PKItemLiveFeed(parcel, parcel.readInt())

        override fun newArray(size: Int): Array<PKItemLiveFeed?> = arrayOfNulls(size)
    }

    /** The avatars of the room's audience (the feed's "audiences": avatar urls or users with an "avatar"). */
    var audienceAvatarList: List<String>? = null

    constructor() : super()

    constructor(parcel: Parcel, type: Int) : super(parcel, type) {
        audienceAvatarList = parcel.createStringArrayList()
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        super.writeToParcel(dest, flags)
        dest.writeStringList(audienceAvatarList)
    }
}
