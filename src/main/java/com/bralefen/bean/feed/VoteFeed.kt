package com.bralefen.bean.feed

import android.os.Parcel
import android.os.Parcelable

import org.json.JSONObject

/**
 * A vote (type 16): a question with options, each option a picture; "voted" is the option the
 * user chose (0 for none).
 */
class VoteFeed : BaseFocusFeed {

    @JvmField
    var vote_id: String? = null

    @JvmField
    var options: MutableList<Image> = ArrayList()

    @JvmField
    var voted: Int = 0

    constructor() : super() {
        type = TYPE_VOTE
    }

    constructor(parcel: Parcel, type: Int) : super(parcel, type) {
        vote_id = parcel.readString()
        options = parcel.createTypedArrayList(Image.CREATOR) ?: ArrayList()
        voted = parcel.readInt()
    }

    override fun parseSubJSON(json: JSONObject, feed: JSONObject) {
        vote_id = feed.optString("vote_id")
        voted = feed.optInt("voted")
        val array = feed.optJSONArray("options") ?: return
        for (i in 0 until array.length()) {
            Image.fromJSON(array.optJSONObject(i))?.let { options.add(it) }
        }
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        super.writeToParcel(dest, flags)
        dest.writeString(vote_id)
        dest.writeTypedList(options)
        dest.writeInt(voted)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<VoteFeed> = object : Parcelable.Creator<VoteFeed> {
            override fun createFromParcel(source: Parcel): VoteFeed = VoteFeed(source, source.readInt())

            override fun newArray(size: Int): Array<VoteFeed?> = arrayOfNulls(size)
        }

        /**
         * Null when the input or its nested "feed" object is missing.
         */
        fun fromJSON(json: JSONObject?): VoteFeed? {
            val feed = json?.optJSONObject("feed") ?: return null
            return VoteFeed().also { it.parseJSON(json, feed) }
        }
    }
}
