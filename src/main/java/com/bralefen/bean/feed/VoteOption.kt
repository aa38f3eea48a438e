package com.bralefen.bean.feed

import android.os.Parcel
import android.os.Parcelable

import org.json.JSONObject

/**
 * One option of a vote (VoteFeed.options): its id and text, whether the user voted for it, and
 * the result (votes and percent). isSelected is the user's pick before the vote is sent.
 */
class VoteOption() : Parcelable {

    var id: Int = 0
    var text: String? = null
    var voted: Boolean = false
    var num: Int = 0
    var percent: Int = 0
    var isSelected: Boolean = false

    constructor(parcel: Parcel) : this() {
        id = parcel.readInt()
        text = parcel.readString()
        voted = parcel.readInt() == 1
        num = parcel.readInt()
        percent = parcel.readInt()
        isSelected = parcel.readInt() == 1
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeInt(id)
        dest.writeString(text)
        dest.writeInt(if (voted) 1 else 0)
        dest.writeInt(num)
        dest.writeInt(percent)
        dest.writeInt(if (isSelected) 1 else 0)
    }

    override fun describeContents(): Int = 0

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<VoteOption> = object : Parcelable.Creator<VoteOption> {
            override fun createFromParcel(source: Parcel): VoteOption = VoteOption(source)

            override fun newArray(size: Int): Array<VoteOption?> = arrayOfNulls(size)
        }

        fun fromJSON(json: JSONObject?): VoteOption? {
            json ?: return null
            return VoteOption().also {
                it.id = json.optInt("id")
                it.text = json.optString("text")
                it.voted = json.optBoolean("voted")
                it.num = json.optInt("num")
                it.percent = json.optInt("percent")
            }
        }
    }
}
