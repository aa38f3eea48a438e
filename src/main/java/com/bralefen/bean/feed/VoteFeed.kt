package com.bralefen.bean.feed

import android.os.Parcel
import android.os.Parcelable

import org.json.JSONObject

/**
 * A vote (type 16): a question with options (text, the user's vote, the result) and pictures
 * (vote_images); "voted" is the option the user chose (0 for none). multi is how many options may
 * be picked (1: a single choice), endtime the deadline in seconds; canvote is false once the user
 * has voted or the vote is closed. isShowMore is whether the card is shown expanded.
 */
class VoteFeed : BaseFocusFeed {

    @JvmField
    var vote_id: String? = null

    var options: MutableList<VoteOption> = ArrayList()

    var vote_images: MutableList<Image> = ArrayList()

    var optionnum: Int = 0

    var multi: Int? = null

    var canvote: Boolean = false

    var people: Int = 0

    var endtime: Long = 0

    var isShowMore: Boolean = false

    @JvmField
    var voted: Int = 0

    constructor() : super() {
        type = TYPE_VOTE
    }

    constructor(parcel: Parcel, type: Int) : super(parcel, type) {
        vote_id = parcel.readString()
        options = parcel.createTypedArrayList(VoteOption.CREATOR) ?: ArrayList()
        voted = parcel.readInt()
        vote_images = parcel.createTypedArrayList(Image.CREATOR) ?: ArrayList()
        optionnum = parcel.readInt()
        multi = parcel.readValue(Int::class.java.classLoader) as Int?
        canvote = parcel.readInt() == 1
        people = parcel.readInt()
        endtime = parcel.readLong()
        isShowMore = parcel.readInt() == 1
    }

    override fun parseSubJSON(json: JSONObject, feed: JSONObject) {
        vote_id = feed.optString("vote_id")
        voted = feed.optInt("voted")
        optionnum = feed.optInt("optionnum")
        multi = if (feed.has("multi")) feed.optInt("multi") else null
        canvote = feed.optBoolean("canvote")
        people = feed.optInt("people")
        endtime = feed.optLong("endtime")
        feed.optJSONArray("vote_images")?.let { array ->
            for (i in 0 until array.length()) {
                Image.fromJSON(array.optJSONObject(i))?.let { vote_images.add(it) }
            }
        }
        val array = feed.optJSONArray("options") ?: return
        for (i in 0 until array.length()) {
            VoteOption.fromJSON(array.optJSONObject(i))?.let { options.add(it) }
        }
    }

    /** The index in options of the option with this id, or -1. */
    fun getOptionIndexById(id: Int): Int = options.indexOfFirst { it.id == id }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        super.writeToParcel(dest, flags)
        dest.writeString(vote_id)
        dest.writeTypedList(options)
        dest.writeInt(voted)
        dest.writeTypedList(vote_images)
        dest.writeInt(optionnum)
        dest.writeValue(multi)
        dest.writeInt(if (canvote) 1 else 0)
        dest.writeInt(people)
        dest.writeLong(endtime)
        dest.writeInt(if (isShowMore) 1 else 0)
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
