package com.bralefen.bean.hjfeedcategory

/**
 * Same value as HjFeedCategoryItemSub.SUB_TYPE_CARD.
 */
const val TYPE_CARD = "card"

/**
 * A String, unlike the Int FEED_STYLE_* constants.
 */
const val FEED_STYLE_NORMAL = "normal"

const val FEED_CATEGORY_RECOMMEND = "推荐"

const val FEED_CATEGORY_FRIENDS = "交友"

/**
 * The home categories of the TitleCategory answer: the top categories, each with its sub
 * categories, and the rank opened by default.
 */
data class HjFeedCategory(
    val default_rank_name: String? = null,
    val categories: List<HjFeedCategoryItem>? = null
) {
    /** Where a rank stands: its top category and its place among that category's subs. */
    data class CategoryIndexInfo(val categoryIndex: Int, val subIndex: Int)

    /** The first sub category whose rank_name is rankName, or null when no category holds it. */
    fun findCategoryInfo(rankName: String): CategoryIndexInfo? {
        categories?.forEachIndexed { categoryIndex, item ->
            val subIndex = item.sub?.indexOfFirst { it.rank_name == rankName } ?: -1
            if (subIndex >= 0) {
                return CategoryIndexInfo(categoryIndex, subIndex)
            }
        }
        return null
    }
}
