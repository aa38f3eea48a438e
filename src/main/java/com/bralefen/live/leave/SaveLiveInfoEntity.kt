package com.bralefen.live.leave

import androidx.annotation.Keep

/**
 * The leave-save answer: the lives to offer a viewer who leaves, and the seconds to wait before
 * asking again (null when the server gives none).
 */
@Keep
data class SaveLiveInfoEntity(
    val interval: Int?,
    val feeds: List<SaveLiveFeed>
)
