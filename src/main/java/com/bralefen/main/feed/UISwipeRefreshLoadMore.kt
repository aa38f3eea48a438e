package com.bralefen.main.feed

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.bralefen.composeui.widget.LoadMoreState

/** Hands one snapshot to the collector's action. */
internal fun emitSnapshot(action: (UISwipeRefreshSnapshot) -> Unit, snapshot: UISwipeRefreshSnapshot) {
    action(snapshot)
}

internal fun readRefreshState(state: State<UISwipeRefreshState>): UISwipeRefreshState = state.value

internal fun readObjectValue(state: MutableState<Any?>): Any? = state.value

internal fun writeObjectValue(state: MutableState<Any?>, value: Any?) {
    state.value = value
}

internal fun readIntValue(state: MutableIntState): Int = state.intValue

internal fun writeIntValue(state: MutableIntState, value: Int) {
    state.intValue = value
}

internal fun readLoadMoreCallbackState(state: State<() -> Unit>): () -> Unit = state.value

/**
 * The list asks for its next page when it shows data, no load is running or failed, there is a next
 * page key that was not asked for yet, the list holds at least [itemThreshold] items, the last
 * visible data item is within [triggerOffset] of the end and [shouldLoad] agrees.
 */
internal fun shouldAutoLoadMore(
    snapshot: UISwipeRefreshSnapshot,
    state: UISwipeRefreshState,
    lastPageKey: Any?,
    requestCount: Int,
    triggerOffset: Int,
    itemThreshold: Int,
    shouldLoad: (UISwipeRefreshSnapshot) -> Boolean,
): Boolean {
    return state.wantsNextPage(lastPageKey, snapshot.lastVisibleDataIndex, snapshot.dataItemCount, triggerOffset) &&
        snapshot.dataItemCount >= itemThreshold &&
        shouldLoad(snapshot)
}

/**
 * The rule every load-more path shares: the list shows data, no load is running or failed, there is
 * a next page key other than [lastPageKey], and the last visible item is within [triggerOffset] of
 * the end of [itemCount].
 */
internal fun UISwipeRefreshState.wantsNextPage(lastPageKey: Any?, lastVisible: Int, itemCount: Int, triggerOffset: Int): Boolean {
    val key = nextPageKey ?: return false
    return status == UISwipeRefreshStatus.List &&
        loadMoreState == LoadMoreState.Idle &&
        key != lastPageKey &&
        lastVisible >= itemCount - 1 - triggerOffset
}

/** The footer's retry: a failed page is retried, an idle list with a next page loads it. */
internal fun requestLoadMore(
    refreshState: State<UISwipeRefreshState>,
    loadMoreCallback: State<() -> Unit>,
    retryCallback: State<() -> Unit>,
) {
    val state = readRefreshState(refreshState)
    when {
        state.loadMoreState is LoadMoreState.Error -> retryCallback.value()
        state.loadMoreState == LoadMoreState.Idle && state.nextPageKey != null -> loadMoreCallback.value()
    }
}

/**
 * Footer under the list: the loading text while a page loads, the error's message (tap to retry)
 * after a failure, the no-more text once nothing follows.
 */
@Composable
internal fun UISwipeRefreshLoadMoreFooter(
    loadMoreState: LoadMoreState,
    hasMore: Boolean,
    canLoadMore: Boolean,
    loadingText: String,
    noMoreText: String,
    onRetry: () -> Unit,
) {
    if (!canLoadMore) return
    val text: String
    var modifier = Modifier.fillMaxWidth().padding(vertical = 12.dp)
    when {
        loadMoreState == LoadMoreState.Loading -> text = loadingText
        loadMoreState is LoadMoreState.Error -> {
            text = loadMoreState.message.orEmpty()
            modifier = modifier.clickable(onClick = onRetry)
        }
        loadMoreState == LoadMoreState.End || !hasMore -> text = noMoreText
        else -> return
    }
    Box(modifier = modifier, contentAlignment = Alignment.Center) {
        Text(text = text, fontSize = 12.sp, color = Color(0xFF999999))
    }
}
