/*
 * LiveFeed subtype that also carries a BandstandFeedListItemBean. fromJSON requires a nested
 * "feed" object. It runs the inherited parseJSON, then copies several fields straight from that
 * nested object. Parcel creation reads a leading int and passes it to the superclass constructor
 * as the type. The nested bean is read after the superclass state, matching writeToParcel, which
 * writes it after super.writeToParcel.
 */
package com.bralefen.bean.feed

import android.os.Parcel
import android.os.Parcelable
import com.engine.utils.JSONUtils
import org.json.JSONException
import org.json.JSONObject

class BandstandItemLiveFeed : LiveFeed {

    var feed: BandstandFeedListItemBean? = null

    constructor() : super()

    /**
     * Unlike the (parcel, type) constructor, this reads no superclass state and no type; only feed
     * is read.
     */
    constructor(parcel: Parcel) : super() {
        feed = parcel.readParcelable(BandstandFeedListItemBean::class.java.classLoader)
    }

    constructor(parcel: Parcel, type: Int) : super(parcel, type) {
        feed = parcel.readParcelable(BandstandFeedListItemBean::class.java.classLoader)
    }

    /**
     * Returns without change when feedObj is null. Otherwise it deserializes the whole outer
     * jsonObject, not feedObj, into the list-item bean. A JSONException is printed and leaves feed
     * as it was.
     */
    override fun parseSubJSON(jsonObject: JSONObject?, feedObj: JSONObject?) {
        super.parseSubJSON(jsonObject, feedObj)
        if (feedObj != null) {
            try {
                feed = JSONUtils.fromJson(BandstandFeedListItemBean::class.java, "$jsonObject")
            }catch (e: JSONException){
                e.printStackTrace()
            }
        }
    }

    /**
     * Superclass data goes first, then feed, which is the order the (parcel, type) constructor
     * reads.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        super.writeToParcel(parcel, flags)
        parcel.writeParcelable(feed, flags)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<BandstandItemLiveFeed> {

        /**
         * Returns null when the input is null or has no "feed" object.
         */
        fun fromJSON(jsonObject: JSONObject?): BandstandItemLiveFeed? {
            if (jsonObject == null) {
                return null
            }
            val feedObj = jsonObject.optJSONObject("feed") ?: return null
            var feed: BandstandItemLiveFeed = BandstandItemLiveFeed()
            feed.parseJSON(jsonObject, feedObj)

            // These are taken from the nested feed object after parseJSON, so they win over any
            // values parseJSON may have set. Missing keys give empty text, false or 0.
            feed.relateid = feedObj.optString("relateid")
            feed.tjdot = feedObj.optString("tjdot")
            feed.prohibit_play_in_list = feedObj.optBoolean("prohibit_play_in_list", false)
            feed.force_play_in_list = feedObj.optBoolean("force_play_in_list", false)
            feed.styleClass = feedObj.optInt("class", 0)
            return feed
        }

        override fun createFromParcel(parcel: Parcel): BandstandItemLiveFeed {
            // The first int in the parcel is read here and passed on as type before any other
            // field is read.
            return BandstandItemLiveFeed(parcel, parcel.readInt())
        }

        override fun newArray(size: Int): Array<BandstandItemLiveFeed?> {
            return arrayOfNulls(size)
        }
    }
}
