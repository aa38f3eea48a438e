/*
 * Pairs a nullable live id and uid; @Keep keeps it through code shrinking.
 */
package com.bralefen.detail.watch.live.syncbiz

import androidx.annotation.Keep

@Keep
data class LiveInfoGiftSync(
    val live_id: String?,
    val uid: String?
)
