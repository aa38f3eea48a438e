/*
 * Holds a short video preview's feed object as raw Gson elements, all optional, so the presence
 * and JSON type of each field can be checked after decoding.
 */
package com.bralefen.bean.feed

import androidx.annotation.Keep

import com.google.gson.JsonElement
import com.google.gson.annotations.SerializedName

@Keep
internal data class ShortVideoFeedPayload(
    @SerializedName("feedid")
    val feedId: JsonElement? = null,
    @SerializedName("relateid")
    val relateId: JsonElement? = null,
    val image: JsonElement? = null,
    val mp4: JsonElement? = null,
    val duration: JsonElement? = null,
    val width: JsonElement? = null,
    val height: JsonElement? = null
)
