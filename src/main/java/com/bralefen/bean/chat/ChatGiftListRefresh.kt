/*
 * Reads a non-negative start and end from the random object of a message, exposes them as
 * delayRange, and carries them through a Parcel after the base fields. parseExtends returns true
 * only for a usable pair; otherwise it logs and leaves both at -1.
 */
package com.bralefen.bean.chat

import android.os.Parcel
import android.os.Parcelable
import com.engine.logfile.logMessage
import org.json.JSONObject

private const val TAG = "GiftListRefresh"

class ChatGiftListRefresh : BaseChat {
    constructor() : super()

    /**
     * Reads startSeconds, then endSeconds, the order writeToParcel uses.
     */
    private constructor(parcel: Parcel) : super(parcel) {
        startSeconds = parcel.readInt()
        endSeconds = parcel.readInt()
    }

    var startSeconds = -1
        private set
    var endSeconds = -1
        private set

    /**
     * The -1 defaults fail start >= 0, so this is null until a valid pair is set; start 5 with end
     * 10 gives 5..10.
     */
    val delayRange get() = if (startSeconds >= 0 && endSeconds >= startSeconds) IntRange(startSeconds, endSeconds) else null

    /**
     * Accepts an Int from 0 up, or a Long from 0 to Int.MAX_VALUE; strings, decimals and null give
     * null.
     */
    private fun Any?.asSeconds(): Int? {
        return when (this) {
            is Int -> this.takeIf { it >= 0 }
            is Long -> this.takeIf { it in 0..Int.MAX_VALUE }?.toInt()
            else -> null
        }
    }

    override fun parseExtends(type: Int, jsonObject: JSONObject?): Boolean {
        // Reset first so that a rejected message keeps no range from an earlier one; start 10 with
        // end 5 leaves -1, -1.
        startSeconds = -1
        endSeconds = -1
        val random: JSONObject? = jsonObject?.optJSONObject("random")
        val start = random?.opt("start").asSeconds()
        val end = random?.opt("end").asSeconds()
        return if (start != null && end != null && start <= end) {
            startSeconds = start
            endSeconds = end
            true
        } else {
            logMessage(TAG, "invalid msg418 random range")
            false
        }
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        super.writeToParcel(dest, flags)
        dest.writeInt(startSeconds)
        dest.writeInt(endSeconds)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<ChatGiftListRefresh> = object : Parcelable.Creator<ChatGiftListRefresh> {
            override fun createFromParcel(source: Parcel): ChatGiftListRefresh {
                return ChatGiftListRefresh(source)
            }

            override fun newArray(size: Int): Array<ChatGiftListRefresh?> {
                return arrayOfNulls(size)
            }
        }
    }
}
