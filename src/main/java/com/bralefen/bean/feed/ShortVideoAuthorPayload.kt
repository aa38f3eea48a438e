/*
 * Gson payload whose uid and living fields are raw JsonElement values, so each can hold any JSON
 * type.
 */
package com.bralefen.bean.feed

import androidx.annotation.Keep

import com.google.gson.JsonElement

@Keep
internal data class ShortVideoAuthorPayload(
    val uid: JsonElement? = null,
    val living: JsonElement? = null
)
