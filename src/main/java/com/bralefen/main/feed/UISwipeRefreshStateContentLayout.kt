/*
 * Chooses whether state content fills its parent or wraps to its own size.
 */
package com.bralefen.main.feed

import androidx.compose.ui.unit.Dp

sealed interface UISwipeRefreshStateContentLayout {
    data object MatchParent : UISwipeRefreshStateContentLayout

    /**
     * Only the wrapped layout carries a top padding.
     */
    data class WrapContent(val topPadding: Dp) : UISwipeRefreshStateContentLayout
}
