/*
 * Holds a short video preview's video object as raw Gson elements, whose nested author and feed
 * objects are decoded and checked separately.
 */
package com.bralefen.bean.feed

import androidx.annotation.Keep

import com.google.gson.JsonElement
import com.google.gson.annotations.SerializedName

@Keep
internal data class ShortVideoPayload(
    val type: JsonElement? = null,
    @SerializedName("relateid")
    val relateId: JsonElement? = null,
    val author: JsonElement? = null,
    val feed: JsonElement? = null
)
