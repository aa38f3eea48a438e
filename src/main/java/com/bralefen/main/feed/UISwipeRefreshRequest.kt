/*
 * Describes one refresh request: its source, a physical flag and whether to show the indicator.
 */
package com.bralefen.main.feed

import androidx.compose.runtime.Immutable

@Immutable
data class UISwipeRefreshRequest(
    val source: UISwipeRefreshSource,
    val isPhysical: Boolean,
    val showIndicator: Boolean
)
