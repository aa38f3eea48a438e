package com.bralefen.bean.feed

import androidx.annotation.Keep

import com.google.gson.JsonElement

/**
 * The raw preview content as Gson reads it; ShortVideoPreviewContent checks that "video" is an
 * object before mapping it.
 */
@Keep
internal data class ShortVideoPreviewPayload(
    val video: JsonElement? = null
)
