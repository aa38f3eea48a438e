/*
 * Holds one topic entry parsed by Gson, mapping the JSON keys avatar_list, bottom_txt and
 * clk_scheme onto avatars, msg and scheme; every field may be null.
 */
package com.bralefen.main.exploretag.feeds.container

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
data class Topic(
    val title: String?,
    val topic: String?,
    @SerializedName("avatar_list")
    val avatars: List<String>?,
    @SerializedName("bottom_txt")
    val msg: String?,
    @SerializedName("clk_scheme")
    val scheme: String?)
