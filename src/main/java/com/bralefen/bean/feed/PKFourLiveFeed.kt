package com.bralefen.bean.feed

import android.os.Parcel
import android.os.Parcelable

import org.json.JSONObject

/**
 * A four-column PK (type 44): the rooms of one PK side by side. Parsed like PKListLiveFeed, from
 * "pk_feeds", each entry through PKItemLiveFeed.
 */
class PKFourLiveFeed : BaseFeed {

    @JvmField
    var pkIcon: String? = null

    @JvmField
    var pkFeeds: MutableList<LiveFeed> = ArrayList()

    @JvmField
    var listRelateids: MutableList<String?> = ArrayList()

    constructor() : super() {
        type = TYPE_FOUR_COLUMN_PK
    }

    constructor(parcel: Parcel, type: Int) : super(parcel) {
        this.type = type
        pkIcon = parcel.readString()
        pkFeeds = parcel.createTypedArrayList(PKItemLiveFeed.CREATOR)?.let { ArrayList<LiveFeed>(it) } ?: ArrayList()
        pkFeeds.forEach { listRelateids.add(it.relateid) }
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        super.writeToParcel(dest, flags)
        dest.writeString(pkIcon)
        dest.writeTypedList(pkFeeds)
    }

    override fun getListRelateid(): List<String?> = listRelateids

    override fun filterLiveFeed(): Boolean = true

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<PKFourLiveFeed> = object : Parcelable.Creator<PKFourLiveFeed> {
            override fun createFromParcel(source: Parcel): PKFourLiveFeed = PKFourLiveFeed(source, source.readInt())

            override fun newArray(size: Int): Array<PKFourLiveFeed?> = arrayOfNulls(size)
        }

        /**
         * Null when no entry of "pk_feeds" parses into a room.
         */
        fun fromJSON(json: JSONObject?): PKFourLiveFeed? {
            val array = json?.optJSONArray("pk_feeds") ?: return null
            val feed = PKFourLiveFeed()
            feed.pkIcon = json.optString("pk_icon")
            for (i in 0 until array.length()) {
                val item = array.optJSONObject(i) ?: continue
                val live = PKItemLiveFeed.CREATOR.fromJSON(item) as? LiveFeed ?: continue
                feed.pkFeeds.add(live)
                feed.listRelateids.add(live.relateid)
            }
            return if (feed.pkFeeds.isEmpty()) null else feed
        }
    }
}
