/*
 * Converts a category entry into a FeedCategory, turning null fields into empty strings and
 * leaving the other fields at their defaults.
 */
@file:JvmName("FeedCategoryKt")

package com.bralefen.staggeredfeed

import com.bralefen.bean.hjfeedcategory.HjFeedCategoryItemSub

fun HjFeedCategoryItemSub.toFeedCategory(): FeedCategory {
    return FeedCategory(
        title = name ?: "",
        requestTag = rank_name ?: "",
        type = type ?: "",
        useStaggered = false,
        ignoreLocations = ignoreLocations,
    )
}
