/*
 * Converts a possibly null category item into an EmotionChannelConfig, mapping its children to
 * tabs and taking name source and ignored locations from the parent category.
 */
@file:JvmName("EmotionChannelConfigKt")

package com.bralefen.staggeredfeed.sub.feed2

import com.engine.logfile.logMessage
import com.bralefen.bean.hjfeedcategory.HjFeedCategoryItemSub
import com.bralefen.staggeredfeed.FeedCategory

internal fun HjFeedCategoryItemSub?.toEmotionChannelConfig(
    parent: FeedCategory
): EmotionChannelConfig {
    // A null receiver gives no children and a null default rank name.
    val children = this?.sub.orEmpty()
    // Any blank or repeated child rank_name drops every tab, e.g. children a, a yields none, so
    // initialRankName then returns null.
    val tabs = if (children.any { it.rank_name.isNullOrBlank() } ||
        children.map { it.rank_name }.distinct().size != children.size
    ) {
        logMessage("EmotionChannel", "Invalid child rank_name: expected nonblank unique values")
        emptyList()
    } else {
        children.map {
            EmotionTabConfig(
                requireNotNull(it.rank_name),
                it.name.orEmpty(),
                it.banner_key.orEmpty(),
                it.type.orEmpty(),
                it.useStaggered,
                it.icon_selected.orEmpty(),
                it.icon_unselected.orEmpty()
            )
        }
    }
    return EmotionChannelConfig(
        this?.default_rank_name,
        tabs,
        parent.name_source,
        parent.ignoreLocations.toList()
    )
}
