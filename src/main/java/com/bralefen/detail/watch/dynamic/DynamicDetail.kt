/*
 * Detail data parsed by Gson: counts, favourite and follow flags, publish time, music URL and
 * optional text fields.
 */
package com.bralefen.detail.watch.dynamic

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName
import com.lidroid.xutils.BaseBean

@Keep
data class DynamicDetail(
    val praises: Int,
    val watches: Int,
    val replies: Int,
    val favorited: Boolean,
    val followed: Boolean,
    @SerializedName("publishtime")
    val publishTime: String,
    val living: Long,
    @SerializedName("music_url")
    val musicUrl: String,
    @SerializedName("position_list")
    val location: String?,
    @SerializedName("ai_switch")
    val aiCreate: String?,
    val collection_id: String?,
    val collection_name: String?,
    val self_declaration: String?,
    val repost_url: String?
) : BaseBean()
