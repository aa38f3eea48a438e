/*
 * Game name and icon for a live feed item; both may be null.
 */
package com.bralefen.bean.feed

import androidx.annotation.Keep

@Keep
class LiveFeedExtGame(
    val game_name: String?,
    val game_icon: String?
)
