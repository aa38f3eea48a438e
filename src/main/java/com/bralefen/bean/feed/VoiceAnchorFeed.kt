package com.bralefen.bean.feed

import android.os.Parcel
import android.os.Parcelable

import org.json.JSONObject

/**
 * A voice chat entry of the discover list in the newer form (type 26): the room it opens and the
 * anchors on its seats, parsed as live feeds.
 */
class VoiceAnchorFeed : BaseFeed {

    @JvmField
    var title: String? = null

    @JvmField
    var anchors: MutableList<LiveFeed> = ArrayList()

    constructor() : super() {
        type = TYPE_VOICE_QCHAT
    }

    constructor(parcel: Parcel, type: Int) : super(parcel) {
        this.type = type
        title = parcel.readString()
        anchors = parcel.createTypedArrayList(LiveFeed.CREATOR) ?: ArrayList()
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        super.writeToParcel(dest, flags)
        dest.writeString(title)
        dest.writeTypedList(anchors)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<VoiceAnchorFeed> = object : Parcelable.Creator<VoiceAnchorFeed> {
            override fun createFromParcel(source: Parcel): VoiceAnchorFeed = VoiceAnchorFeed(source, source.readInt())

            override fun newArray(size: Int): Array<VoiceAnchorFeed?> = arrayOfNulls(size)
        }

        fun fromJSON(json: JSONObject): VoiceAnchorFeed {
            val feed = VoiceAnchorFeed()
            feed.title = json.optString("title")
            json.optJSONArray("list")?.let { array ->
                for (i in 0 until array.length()) {
                    LiveFeed.fromJSON(array.optJSONObject(i) ?: continue)?.let { feed.anchors.add(it) }
                }
            }
            return feed
        }
    }
}
