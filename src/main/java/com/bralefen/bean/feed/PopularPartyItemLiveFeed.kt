/*
 * A LiveFeed subclass that adds a popular-party list item and a local item-type code. fromJSON
 * needs a nested "feed" object; it lets the base parseJSON run, then sets several base fields from
 * that object. Parceling appends feed after the base data. createFromParcel reads a leading int as
 * the type and passes it to the base constructor before feed is read.
 */
package com.bralefen.bean.feed

import android.os.Parcel
import android.os.Parcelable

import com.engine.utils.JSONUtils

import org.json.JSONException
import org.json.JSONObject

// 热门派对数据 feed 继承自原 liveFeed
class PopularPartyItemLiveFeed : LiveFeed {

    companion object CREATOR : Parcelable.Creator<PopularPartyItemLiveFeed> {

        /**
         * TYPE_NORMAL is the default value of popularPartyItemtype.
         */
        const val TYPE_NORMAL = 10
        const val TYPE_FIXED_MORE = 20


        /**
         * 解析数据中视频Item
         */
        fun fromJSON(json: JSONObject?): PopularPartyItemLiveFeed? {

            if (json == null) {
                return null
            }

            // Without a "feed" object there is nothing to parse, so the whole item is rejected and
            // null is returned.
            val videoJsonArray = json.optJSONObject("feed") ?: return null
            val videoItem = PopularPartyItemLiveFeed()
            videoItem.parseJSON(json, videoJsonArray)

            // These values come from the nested feed object, read after parseJSON has run.
            videoItem.relateid = videoJsonArray.optString("relateid")
            videoItem.tjdot = videoJsonArray.optString("tjdot")
            videoItem.prohibit_play_in_list = videoJsonArray.optBoolean("prohibit_play_in_list", false)
            videoItem.force_play_in_list = videoJsonArray.optBoolean("force_play_in_list", false)
            videoItem.styleClass = videoJsonArray.optInt("class", 0)
            return videoItem
        }


        override fun createFromParcel(parcel: Parcel): PopularPartyItemLiveFeed {
            // The first int in the parcel is consumed as the type here, before the two-argument
            // constructor reads the remaining base data and then feed.
            return PopularPartyItemLiveFeed(parcel, parcel.readInt())
        }

        override fun newArray(size: Int): Array<PopularPartyItemLiveFeed?> {
            return arrayOfNulls(size)
        }
    }

    /**
     * writeToParcel does not include this field, so an unparcelled instance falls back to
     * TYPE_NORMAL.
     */
    var popularPartyItemtype: Int = TYPE_NORMAL
    var feed: PopularPartyFeedListItemBean? = null

    constructor() :super()

    /**
     * This constructor calls the base no-arg constructor and reads only feed, so base fields keep
     * their default values.
     */
    constructor(parcel: Parcel) : super() {
        feed = parcel.readParcelable(PopularPartyFeedListItemBean::class.java.classLoader)
    }

    constructor(parcel: Parcel, type: Int) : super(parcel, type) {
        feed = parcel.readParcelable(PopularPartyFeedListItemBean::class.java.classLoader)
    }

    override fun parseSubJSON(json: JSONObject?, feedObj: JSONObject?) {
        super.parseSubJSON(json, feedObj)
        if (feedObj == null) {
            return
        }
        // The whole outer json is passed, not feedObj, so the list item is mapped from top-level
        // keys; a JSONException leaves feed unchanged.
        try {
            feed = JSONUtils.fromJson(
                    PopularPartyFeedListItemBean::class.java,
                    json.toString()
            )
        } catch (e: JSONException) {
            e.printStackTrace()
        }
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        super.writeToParcel(parcel, flags)
        // feed goes after the base class's data, matching the constructors that read it last.
        parcel.writeParcelable(feed, flags)
    }

    override fun describeContents(): Int {
        return 0
    }

}
