/*
 * Holds one image banner with its jump target, made parcelable by Parcelize, and built from a JSON
 * object in which missing or null keys become empty strings.
 */
package com.bralefen.bean.feed

import android.os.Parcelable
import androidx.annotation.Keep
import kotlinx.parcelize.Parcelize
import org.json.JSONObject

/**
 * 派对精选 Banner
 * <pre>{@code
 * {
 *      "image": "<图片地址>",
 *      "target": "<跳转地址>"
 *  }
 * }</pre>
 */
@Keep
@Parcelize
data class PartyFeaturedBanner internal constructor(
    val image: String = "",
    val target: String = "",
) : Parcelable {

    companion object {

        /**
         * Returns null for a null object, so callers can drop absent banners with let(::add).
         */
        fun fromJSON(jsonObject: JSONObject?) = jsonObject?.run {
            PartyFeaturedBanner(
                image = stringOrEmpty("image"),
                target = stringOrEmpty("target"),
            )
        }
    }
}
