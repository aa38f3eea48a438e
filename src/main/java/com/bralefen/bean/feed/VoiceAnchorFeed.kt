package com.bralefen.bean.feed

import android.os.Parcel
import android.os.Parcelable
import kotlinx.parcelize.parcelableCreator

import org.json.JSONObject

/**
 * A voice chat entry of the discover list in the newer form (type 26): the room it opens and the
 * anchors on its seats, parsed as live feeds. In the followed-rooms list the same entry is a
 * voice-anchor card: a name, an optional text line that opens url, the recommended anchors with
 * their voice clips, and how many of them the user follows.
 */
class VoiceAnchorFeed : BaseFeed {

    @JvmField
    var title: String? = null

    @JvmField
    var anchors: MutableList<LiveFeed> = ArrayList()

    @JvmField
    var name: String? = null

    @JvmField
    var text: String? = null

    @JvmField
    var url: String? = null

    @JvmField
    var followCount: Int = 0

    @JvmField
    var recommends: MutableList<VoiceAnchorUser> = ArrayList()

    constructor() : super() {
        type = TYPE_VOICE_QCHAT
    }

    constructor(parcel: Parcel, type: Int) : super(parcel) {
        this.type = type
        title = parcel.readString()
        anchors = parcel.createTypedArrayList(LiveFeed.CREATOR) ?: ArrayList()
        name = parcel.readString()
        text = parcel.readString()
        url = parcel.readString()
        followCount = parcel.readInt()
        recommends = parcel.createTypedArrayList(parcelableCreator<VoiceAnchorUser>()) ?: ArrayList()
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        super.writeToParcel(dest, flags)
        dest.writeString(title)
        dest.writeTypedList(anchors)
        dest.writeString(name)
        dest.writeString(text)
        dest.writeString(url)
        dest.writeInt(followCount)
        dest.writeTypedList(recommends)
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
            feed.name = json.optString("name", null)
            feed.text = json.optString("text", null)
            feed.url = json.optString("url", null)
            feed.followCount = json.optInt("followCount")
            json.optJSONArray("recommends")?.let { array ->
                for (i in 0 until array.length()) {
                    feed.recommends.add(VoiceAnchorUser.fromJSON(array.optJSONObject(i) ?: continue))
                }
            }
            return feed
        }
    }
}
