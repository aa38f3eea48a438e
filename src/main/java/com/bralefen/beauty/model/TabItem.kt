package com.bralefen.beauty.model

/**
 * A tab of the beauty panel: the group type it opens (65536 beauty, 196608 makeup, 262144 filter,
 * 327680 quality, 393216 body) and its title. The type also serves as the tab view's id.
 */
data class TabItem(val type: Int, val nameRes: Int) {
    val id: Int
        get() = type
}
