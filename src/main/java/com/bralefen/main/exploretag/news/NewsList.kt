/*
 * Holds one page of NewItem entries, plus a more flag and offset that default to false and 0.
 */
package com.bralefen.main.exploretag.news

import androidx.annotation.Keep
import com.bralefen.main.exploretag.feeds.container.NewItem

@Keep
data class NewsList(
    val more: Boolean = false,
    val offset: Int = 0,
    val list: List<NewItem>,
)
