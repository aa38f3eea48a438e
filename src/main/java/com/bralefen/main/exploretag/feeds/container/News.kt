/*
 * Gson model for a news block that holds a title, a click scheme and a list of NewItem entries.
 */
package com.bralefen.main.exploretag.feeds.container

import androidx.annotation.Keep

import com.google.gson.annotations.SerializedName

@Keep
data class News(
    val title: String?,
    @SerializedName("clk_scheme") val scheme: String?,
    val list: List<NewItem>?
)
