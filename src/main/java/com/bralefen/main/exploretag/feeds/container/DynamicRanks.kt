package com.bralefen.main.exploretag.feeds.container

import androidx.annotation.Keep

import com.google.gson.annotations.SerializedName

/**
 * The posts ranking card of the square's top area: its title, where a tap on it leads and the
 * ranked users. Every field is nullable because Gson leaves absent JSON keys null.
 */
@Keep
data class DynamicRanks(
    val title: String?,
    @SerializedName("clk_scheme") val scheme: String?,
    val list: List<DynamicRankItem>?
)
