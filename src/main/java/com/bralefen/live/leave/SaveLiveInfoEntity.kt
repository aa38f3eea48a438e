package com.bralefen.live.leave

import androidx.annotation.Keep

/**
 * Answer of /retain/feed: the live rooms offered to a viewer who leaves a room, and after how many
 * seconds to ask again (null: the caller's default).
 */
@Keep
data class SaveLiveInfoEntity(
    val interval: Int? = null,
    val feeds: List<SaveLiveFeed> = emptyList()
)
