package com.bralefen.detail.watch.live.biz.clear

import androidx.compose.runtime.internal.StabilityInferred

/**
 * record defaults to false when only the clear flag is given.
 */
@StabilityInferred(parameters = 1)
data class LiveClearState(
    val clear: Boolean,
    val record: Boolean = false
)
