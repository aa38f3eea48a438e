/*
 * Describes an emotion channel's tabs and builds a FeedCategory for one tab, passing the channel's
 * name source and ignored locations to every tab.
 */
package com.bralefen.staggeredfeed.sub.feed2

import android.os.Parcelable
import com.engine.logfile.logMessage
import com.bralefen.staggeredfeed.FeedCategory
import kotlinx.parcelize.Parcelize

@Parcelize
data class EmotionChannelConfig(
    val defaultRankName: String?,
    val tabs: List<EmotionTabConfig>,
    val nameSource: String = "",
    val ignoreLocations: List<String> = emptyList()
) : Parcelable {
    /**
     * Throws NoSuchElementException if no tab has this rank name, so callers must pass a rank name
     * taken from tabs.
     */
    internal fun feedCategory(rankName: String): FeedCategory =
        tabs.first { it.rankName == rankName }.let {
            FeedCategory(
                it.name,
                it.rankName,
                nameSource,
                it.bannerKey,
                it.type,
                it.useStaggered,
                ignoreLocations
            )
        }

    /**
     * Order: restored rank name, then default, then first tab; null only when tabs is empty.
     */
    internal fun initialRankName(restoredRankName: String?): String? {
        if (tabs.isEmpty()) return null
        if (tabs.any { it.rankName == restoredRankName }) return restoredRankName
        if (tabs.any { it.rankName == defaultRankName }) return defaultRankName
        logMessage("EmotionChannel", "Missing or unmatched default_rank_name; selecting the first tab")
        return tabs.first().rankName
    }
}
