/*
 * Renders the load-more footer below a swipe-refresh list. renderLoadMore remembers a
 * RetryLoadMoreAction bound to the refresh and callback states. It passes that action, the current
 * load-more state and a hasMore flag to a caller-supplied footer when one is given. Otherwise it
 * uses the default UISwipeRefreshLoadMoreFooter with the loading and no-more texts.
 */
package com.bralefen.main.feed

import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import com.bralefen.composeui.widget.LoadMoreState

internal class LoadMoreFooterContent(
    private val refreshState: State<UISwipeRefreshState>,
    private val loadMoreCallback: State<() -> Unit>,
    private val retryCallback: State<() -> Unit>,
    private val footer: (@Composable (LoadMoreState, Boolean, () -> Unit) -> Unit)?,
    private val state: UISwipeRefreshState,
    private val canLoadMore: Boolean,
    private val loadingText: String,
    private val noMoreText: String
) {
    @Composable
    fun renderLoadMore() {
        // Keyed on the three State holders rather than their values, so the same retry object
        // survives recompositions while those holders stay the same.
        val retry = remember(refreshState, loadMoreCallback, retryCallback) {
            RetryLoadMoreAction(refreshState, loadMoreCallback, retryCallback)
        }
        val custom = footer
        if (custom == null) {
            // hasMore is true whenever nextPageKey is non-null; for example, a null key after the
            // last page makes it false.
            UISwipeRefreshLoadMoreFooter(
                loadMoreState = state.loadMoreState,
                hasMore = state.nextPageKey != null,
                canLoadMore = canLoadMore,
                loadingText = loadingText,
                noMoreText = noMoreText,
                onRetry = retry
            )
        } else {
            custom(state.loadMoreState, state.nextPageKey != null, retry)
        }
    }
}
