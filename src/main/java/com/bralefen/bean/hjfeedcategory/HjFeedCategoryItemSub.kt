/*
 * A sub category of the home feed that can be passed between Android components as a Parcelable,
 * and can hold nested subs of its own and a room source. Its companion holds the type, rank and
 * feed style constants and two ready-made entries. The computed flags compare type, rank_name and
 * feed_style with those constants, so callers can choose a layout or behaviour without comparing
 * strings themselves.
 */
package com.bralefen.bean.hjfeedcategory

import android.os.Parcelable

import kotlinx.parcelize.Parcelize

@Parcelize
data class HjFeedCategoryItemSub @JvmOverloads constructor(
    val banner_key: String?,
    val name: String?,
    val rank_name: String?,
    val type: String?,
    val feed_style: Int,
    val default_rank_name: String? = null,
    val sub: List<HjFeedCategoryItemSub>? = null,
    val icon_selected: String? = null,
    val icon_unselected: String? = null,
    val room_source: HjFeedCategoryRoomSource? = null
) : Parcelable {
    companion object {
        const val SUB_SQUARE = "square"
        const val SUB_TYPE_CARD = "card"
        const val SUB_TYPE_NEARBY = "nearby"
        const val SUB_TYPE_NEARBY_LIKE = "nearby_like"
        const val SUB_TYPE_SOCIAL = "mod_sub"
        const val SUB_TYPE_GETLIVES = "getLives"
        /**
         * This has the same value as SUB_TYPE_GETLIVES, so both names match the same type.
         */
        const val SUB_TYPE_LIVE_FEED = "getLives"
        const val SUB_TYPE_EXPANSION_WALL = "expansion_wall"
        const val SUB_TYPE_GAME_TEAM = "game_team"

        const val CATEGORY_LIVE = "live"
        const val CATEGORY_PARTY = "tag_pr_party"
        const val SQUARE_NAME = "广场"
        const val TEEN_NAME = "青少年"
        const val TEEN_RANK_NAME = "tag_青少年"

        /**
         * The teen entry has a null type, so every isType check fails and only its rank_name marks
         * it; the square entry has type SUB_SQUARE, so isSquare is true for it.
         */
        val TEENENGINE_SUB = HjFeedCategoryItemSub(null, TEEN_NAME, TEEN_RANK_NAME, null, FEED_STYLE_CARD)
        val SQUARE_SUB = HjFeedCategoryItemSub("", SQUARE_NAME, null, SUB_SQUARE, FEED_STYLE_CARD)
        const val RANK_NAME_NEW = "latest"

        const val FEED_STYLE_NONE = 0
        const val FEED_STYLE_CARD = 1
        const val FEED_STYLE_IMMERSE = 2
    }

    /**
     * Staggered is the default. For example, TEENENGINE_SUB gives false because of its rank, even
     * though its type is null.
     */
    val useStaggered: Boolean
        get() = type != SUB_TYPE_CARD && type != SUB_TYPE_GETLIVES && rank_name != TEEN_RANK_NAME

    /**
     * Only the live rank (isHot) yields a one-item list holding a fixed location name; every other
     * entry yields an empty list.
     */
    val ignoreLocations: List<String>
        get() = if (isHot) listOf("未知星球") else emptyList()

    val isNearby: Boolean get() = isType(SUB_TYPE_NEARBY)
    val isNearbyLike: Boolean get() = isType(SUB_TYPE_NEARBY_LIKE)
    val isChat: Boolean get() = isType(SUB_TYPE_SOCIAL)
    val isExpansionWall: Boolean get() = isType(SUB_TYPE_EXPANSION_WALL)
    val isGmaeTeam: Boolean get() = isType(SUB_TYPE_GAME_TEAM)
    val isGetLive: Boolean get() = isType(SUB_TYPE_GETLIVES)
    val isHot get() = CATEGORY_LIVE == rank_name
    val isSquare get() = isType(SUB_SQUARE)
    val isImmerse: Boolean get() = feed_style == FEED_STYLE_IMMERSE

    /**
     * This is plain equality, so a null type matches no constant.
     */
    private fun isType(subType: String): Boolean = type == subType
}
