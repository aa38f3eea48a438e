/*
 * Holds the current refresh screen state: status, refresh and indicator flags, load-more state and
 * an untyped next-page key.
 */
package com.bralefen.main.feed

import androidx.compose.runtime.Immutable
import com.bralefen.composeui.widget.LoadMoreState

/**
 * A default instance starts in Loading, not refreshing, with the indicator shown, load-more Idle
 * and no next-page key.
 */
@Immutable
data class UISwipeRefreshState(
    val status: UISwipeRefreshStatus = UISwipeRefreshStatus.Loading,
    val isRefreshing: Boolean = false,
    val showRefreshIndicator: Boolean = true,
    val loadMoreState: LoadMoreState = LoadMoreState.Idle,
    val nextPageKey: Any? = null
)
