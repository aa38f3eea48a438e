/*
 * Gson model for one news entry, where SerializedName maps the snake_case JSON keys and every
 * field is nullable, so a missing key arrives as null.
 */
package com.bralefen.main.exploretag.feeds.container

import androidx.annotation.Keep

import com.google.gson.annotations.SerializedName

@Keep
data class NewItem(
    val title: String?,
    @SerializedName("sub_title") val subTitle: String?,
    @SerializedName("img_l") val img: String?,
    @SerializedName("clk_scheme") val scheme: String?,
    @SerializedName("clk_url") val url: String?
)
