/*
 * Models one entry on the expansion wall as Gson maps it from snake_case JSON keys, covering
 * profile, content, tags, background and live status.
 */
package com.bralefen.expansionwall.entity

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

/**
 * uid and id have no defaults, so there is no no-arg constructor, and Gson fills missing keys with
 * JVM defaults rather than the Kotlin ones. isPoked is the only var, so it can change on an
 * existing item.
 */
@Keep
data class ExpansionWallItem(
    val uid: Int,
    val nickname: String? = null,
    val avatar: String? = null,
    @SerializedName("avatar_border") val avatarBorder: String? = null,
    val content: String? = null,
    @SerializedName("category_id") val categoryId: Int? = null,
    @SerializedName("impressions_tag") val impressionsTag: List<String>? = null,
    val background: String? = null,
    @SerializedName("background_icon") val backgroundIcon: String? = null,
    val online: Boolean? = false,
    val local: String? = null,
    @SerializedName("live_id") val liveId: Int? = null,
    @SerializedName("live_status_name") val liveStatusName: String? = null,
    val gender: String? = null,
    @SerializedName("small_background") val smallBackground: String? = null,
    val id: Int?,
    @SerializedName("is_poked") var isPoked: Boolean? = false
)
