/*
 * Decides, for each scroll snapshot, whether to fetch the next page. emit reads the current
 * refresh state, the last requested page key and the request count, then asks shouldAutoLoadMore
 * using the trigger offset, item threshold and shouldLoad predicate. When the answer is yes, it
 * records the page key, increments the count and calls the current onLoadMore.
 */
package com.bralefen.main.feed

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import kotlinx.coroutines.flow.FlowCollector

internal class LoadMoreSnapshotCollector(
    private val triggerOffset: Int,
    private val itemThreshold: Int,
    private val shouldLoad: (UISwipeRefreshSnapshot) -> Boolean,
    private val refreshState: State<UISwipeRefreshState>,
    private val lastPageKey: MutableState<Any?>,
    private val requestCount: MutableIntState,
    private val onLoadMore: State<() -> Unit>
) : FlowCollector<UISwipeRefreshSnapshot> {
    override suspend fun emit(value: UISwipeRefreshSnapshot) {
        // The state is read once per emission, so the check and the stored nextPageKey come from
        // the same value.
        val state = readRefreshState(refreshState)
        if (
            shouldAutoLoadMore(
                snapshot = value,
                state = state,
                lastPageKey = readObjectValue(lastPageKey),
                requestCount = readIntValue(requestCount),
                triggerOffset = triggerOffset,
                itemThreshold = itemThreshold,
                shouldLoad = shouldLoad
            )
        ) {
            // Remember the page key that triggered this load so it is not requested twice.
            writeObjectValue(lastPageKey, state.nextPageKey)
            // The count is incremented before the callback runs, so any snapshot handled
            // afterwards sees the new value; for example, 2 becomes 3 before onLoadMore is called.
            writeIntValue(requestCount, readIntValue(requestCount) + 1)
            readLoadMoreCallbackState(onLoadMore).invoke()
        }
    }
}
