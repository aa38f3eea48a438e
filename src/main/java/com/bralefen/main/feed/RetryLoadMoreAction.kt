/*
 * Exposes requestLoadMore as a no-argument lambda bound to three state holders, usable as an
 * onRetry callback.
 */
package com.bralefen.main.feed

import androidx.compose.runtime.State

internal class RetryLoadMoreAction(
    private val refreshState: State<UISwipeRefreshState>,
    private val loadMoreCallback: State<() -> Unit>,
    private val retryCallback: State<() -> Unit>
) : () -> Unit {
    override fun invoke() {
        requestLoadMore(refreshState, loadMoreCallback, retryCallback)
    }
}
