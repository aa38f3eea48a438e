/*
 * An entry holding an optional news item and an optional ranking; each check tests its own field
 * for null.
 */
package com.bralefen.main.exploretag.feeds.container

import androidx.annotation.Keep

@Keep
data class NewsDynamicItem(
    val news: News?,
    val top: DynamicRanks?
) {
    fun isDynamicRank(): Boolean {
        return top != null
    }

    fun isNews(): Boolean {
        return news != null
    }
}
