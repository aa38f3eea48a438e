/*
 * Holds one left-side room banner: image, jump target, title, heat and the room_onlink_avatar
 * URLs. It is made parcelable by Parcelize and built from JSON.
 */
package com.bralefen.bean.feed

import android.os.Parcelable
import androidx.annotation.Keep
import kotlinx.parcelize.Parcelize
import org.json.JSONObject

/**
 * 派对精选房间 Banner
 * <pre>{@code
 * {
 *      "image": "<图片地址>",
 *      "title": "<标题>",
 *      "target": "<跳转地址>",
 *      "heat": 0,
 *      "room_onlink_avatar": ["<头像地址>"]
 *  }
 * }</pre>
 */
@Keep
@Parcelize
data class PartyFeaturedRoomBanner internal constructor(
    val image: String = "",
    val target: String = "",
    val title: String = "",
    val heat: Long = 0L,
    val roomOnlinkAvatar: List<String> = emptyList(),
) : Parcelable {

    companion object {

        /**
         * Returns null for a null object. heat falls back to 0 when it is absent or cannot be
         * converted. JSON-null avatar entries are dropped rather than turned into text, so ["a",
         * null, "b"] gives [a, b]. A missing array gives an empty list.
         */
        fun fromJSON(jsonObject: JSONObject?) =
            jsonObject?.run {
                val array = optJSONArray("room_onlink_avatar")
                PartyFeaturedRoomBanner(
                    image = stringOrEmpty("image"),
                    target = stringOrEmpty("target"),
                    title = stringOrEmpty("title"),
                    heat = optLong("heat", 0L),
                    roomOnlinkAvatar = array?.let {
                        (0 until array.length())
                            .filter { array.isNull(it).not() }
                            .map { index -> array.optString(index, "") }
                    }.orEmpty(),
                )
            }
    }
}
