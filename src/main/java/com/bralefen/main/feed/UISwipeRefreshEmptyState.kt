// Written for the build: the first commit lacks it. The empty state of the swipe-refresh list
// (EmptyStateContent), the programmatic refresh it asks for, and the list's scroll snapshot
// (CurrentSnapshotReference, UISwipeRefreshSnapshotProvider).
package com.bralefen.main.feed

import androidx.annotation.DrawableRes
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.lazy.grid.LazyGridState
import androidx.compose.foundation.lazy.staggeredgrid.LazyStaggeredGridState
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Immutable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.bralefen.baseui.R

/** What the empty list shows: a text, an icon and a refresh action. */
@Immutable
data class UISwipeRefreshEmptyStateConfig(
    val text: String? = null,
    @DrawableRes val iconRes: Int = R.drawable.b4,
    val showIcon: Boolean = true,
    val showAction: Boolean = true,
    val actionText: String? = null,
    val backgroundColor: Color = Color(0xFFF4F4F4),
)

/** The empty list: icon, text and (when shown) the action that refreshes. */
@Composable
internal fun UISwipeRefreshEmptyState(config: UISwipeRefreshEmptyStateConfig, onRefresh: () -> Unit) {
    Column(
        modifier = Modifier.fillMaxSize().background(config.backgroundColor),
        horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = Arrangement.Center,
    ) {
        if (config.showIcon) Image(painter = painterResource(config.iconRes), contentDescription = null)
        config.text?.let { Text(text = it, fontSize = 14.sp, color = Color(0xFF666666)) }
        if (config.showAction) {
            Text(
                text = config.actionText ?: "刷新",
                fontSize = 14.sp,
                color = Color(0xFF333333),
                modifier = Modifier.padding(top = 12.dp).clickable(onClick = onRefresh),
            )
        }
    }
}

/**
 * A refresh asked for now: with refresh on, and no refresh running, it is counted and handed to the
 * refresh handler; otherwise the fallback handler gets it.
 */
internal fun requestRefreshNow(
    enabled: Boolean,
    state: State<UISwipeRefreshState>,
    count: MutableIntState,
    handler: State<(UISwipeRefreshRequest) -> Unit>,
    fallback: State<(UISwipeRefreshRequest) -> Unit>,
    request: UISwipeRefreshRequest,
) {
    if (enabled && !readRefreshState(state).isRefreshing) {
        writeIntValue(count, readIntValue(count) + 1)
        handler.value(request)
    } else {
        fallback.value(request)
    }
}

/** The scroll state of the list of [layout]'s kind: its items, the visible ones and how it can scroll. */
internal fun currentSnapshot(
    layout: UISwipeRefreshLayout,
    listState: LazyListState,
    keyOf: Function2<*, *, *>?,
    gridState: LazyGridState,
    staggeredGridState: LazyStaggeredGridState,
    refreshState: State<*>,
    loadMoreState: State<*>,
): UISwipeRefreshSnapshot {
    val total: Int
    val visible: List<UISwipeRefreshVisibleDataItem>
    val scrolling: Boolean
    val back: Boolean
    val forward: Boolean
    when (layout) {
        is UISwipeRefreshLayout.Linear -> {
            total = listState.layoutInfo.totalItemsCount
            visible = listState.layoutInfo.visibleItemsInfo.map { UISwipeRefreshVisibleDataItem(it.index, it.key) }
            scrolling = listState.isScrollInProgress
            back = listState.canScrollBackward
            forward = listState.canScrollForward
        }
        is UISwipeRefreshLayout.Grid -> {
            total = gridState.layoutInfo.totalItemsCount
            visible = gridState.layoutInfo.visibleItemsInfo.map { UISwipeRefreshVisibleDataItem(it.index, it.key) }
            scrolling = gridState.isScrollInProgress
            back = gridState.canScrollBackward
            forward = gridState.canScrollForward
        }
        is UISwipeRefreshLayout.StaggeredGrid -> {
            total = staggeredGridState.layoutInfo.totalItemsCount
            visible = staggeredGridState.layoutInfo.visibleItemsInfo.map { UISwipeRefreshVisibleDataItem(it.index, it.key) }
            scrolling = staggeredGridState.isScrollInProgress
            back = staggeredGridState.canScrollBackward
            forward = staggeredGridState.canScrollForward
        }
    }
    return UISwipeRefreshSnapshot(
        dataItemCount = total,
        firstVisibleDataIndex = visible.firstOrNull()?.index ?: -1,
        lastVisibleDataIndex = visible.lastOrNull()?.index ?: -1,
        visibleDataItems = visible,
        isScrollInProgress = scrolling,
        canScrollBackward = back,
        canScrollForward = forward,
    )
}
