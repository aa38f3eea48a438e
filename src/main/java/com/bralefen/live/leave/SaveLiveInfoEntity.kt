package com.bralefen.live.leave

import androidx.annotation.Keep

/**
<<<<<<< HEAD
 * The leave-save answer: the lives to offer a viewer who leaves, and the seconds to wait before
 * asking again (null when the server gives none).
 */
@Keep
data class SaveLiveInfoEntity(
    val interval: Int?,
    val feeds: List<SaveLiveFeed>
=======
 * Answer of /retain/feed: the live rooms offered to a viewer who leaves a room, and after how many
 * seconds to ask again (null: the caller's default).
 */
@Keep
data class SaveLiveInfoEntity(
    val interval: Int? = null,
    val feeds: List<SaveLiveFeed> = emptyList()
>>>>>>> e2b142bd30df540e90f9cadb58dd65c9632d912f
)
