package com.bralefen.main.feed

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.grid.GridItemSpan
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.lazy.grid.itemsIndexed
import androidx.compose.foundation.lazy.grid.rememberLazyGridState
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.lazy.staggeredgrid.LazyVerticalStaggeredGrid
import androidx.compose.foundation.lazy.staggeredgrid.StaggeredGridItemSpan
import androidx.compose.foundation.lazy.staggeredgrid.itemsIndexed
import androidx.compose.foundation.lazy.staggeredgrid.rememberLazyStaggeredGridState
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.pulltorefresh.PullToRefreshBox
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.snapshotFlow
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.nestedscroll.NestedScrollConnection
import androidx.compose.ui.input.nestedscroll.NestedScrollSource
import androidx.compose.ui.input.nestedscroll.nestedScroll
import androidx.compose.ui.unit.Dp

/**
 * Paged list with a state per [UISwipeRefreshState.status]: loading, error and empty content fill
 * the area, and the list shows at most [maxItemCount] items. When the last visible item comes
 * within [loadMoreThreshold] of the end, [onLoadMore] is called once per next page key while the
 * load-more state is idle. A pull, when enabled, asks [onRequest] and [onRefresh] for a refresh.
 * Without nested scroll, scrolling left over at the list's ends stays with the list.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun <T : Any> UISwipeRefreshWrapper(
    items: List<T>,
    state: UISwipeRefreshState,
    onRequest: (UISwipeRefreshRequest) -> Unit,
    layoutStrategy: UISwipeRefreshLayout,
    itemSpacing: Dp,
    loadMoreThreshold: Int,
    maxItemCount: Int,
    enablePullRefresh: Boolean,
    enableNestedScroll: Boolean,
    backgroundColor: Color,
    showDivider: Boolean,
    onRefresh: () -> Unit,
    modifier: Modifier = Modifier,
    list: @Composable (Int, T) -> Unit,
    itemKey: (Int, T) -> Any,
    onRetry: () -> Unit,
    onLoadMore: () -> Unit,
    emptyContent: @Composable (() -> Unit) -> Unit,
    errorContent: @Composable (() -> Unit) -> Unit,
    loadingContent: @Composable () -> Unit,
    footerContent: @Composable () -> Unit,
) {
    val shown = if (items.size > maxItemCount) items.take(maxItemCount) else items
    val currentState by rememberUpdatedState(state)
    val currentOnLoadMore by rememberUpdatedState(onLoadMore)
    val lastRequestedPageKey = remember { mutableStateOf<Any?>(null) }
    LaunchedEffect(state.isRefreshing) {
        if (state.isRefreshing) lastRequestedPageKey.value = null
    }
    val keepScroll = remember {
        object : NestedScrollConnection {
            override fun onPostScroll(consumed: Offset, available: Offset, source: NestedScrollSource): Offset =
                available
        }
    }
    val boxModifier = modifier
        .background(backgroundColor)
        .let { if (enableNestedScroll) it else it.nestedScroll(keepScroll) }

    // Called with the last visible item's index; asks for the next page once per page key.
    val checkLoadMore: (Int) -> Unit = { lastVisible ->
        val refresh = currentState
        if (refresh.wantsNextPage(lastRequestedPageKey.value, lastVisible, shown.size, loadMoreThreshold)) {
            lastRequestedPageKey.value = refresh.nextPageKey
            currentOnLoadMore()
        }
    }

    val content: @Composable () -> Unit = {
        when {
            state.status == UISwipeRefreshStatus.Error -> errorContent(onRetry)
            state.status == UISwipeRefreshStatus.Empty -> emptyContent(onRefresh)
            state.status == UISwipeRefreshStatus.Loading && shown.isEmpty() -> loadingContent()
            else -> when (layoutStrategy) {
                is UISwipeRefreshLayout.Linear -> {
                    val listState = rememberLazyListState()
                    LaunchedEffect(listState, shown.size) {
                        snapshotFlow { listState.layoutInfo.visibleItemsInfo.lastOrNull()?.index ?: -1 }
                            .collect { checkLoadMore(it) }
                    }
                    LazyColumn(
                        state = listState,
                        modifier = Modifier.fillMaxSize(),
                        reverseLayout = layoutStrategy.reverseLayout,
                        verticalArrangement = Arrangement.spacedBy(itemSpacing),
                    ) {
                        itemsIndexed(shown, key = { index, item -> itemKey(index, item) }) { index, item ->
                            list(index, item)
                            if (showDivider && index < shown.lastIndex) HorizontalDivider()
                        }
                        item { footerContent() }
                    }
                }
                is UISwipeRefreshLayout.Grid -> {
                    val gridState = rememberLazyGridState()
                    LaunchedEffect(gridState, shown.size) {
                        snapshotFlow { gridState.layoutInfo.visibleItemsInfo.lastOrNull()?.index ?: -1 }
                            .collect { checkLoadMore(it) }
                    }
                    LazyVerticalGrid(
                        columns = layoutStrategy.columns,
                        state = gridState,
                        modifier = Modifier.fillMaxSize(),
                        reverseLayout = layoutStrategy.reverseLayout,
                        verticalArrangement = Arrangement.spacedBy(itemSpacing),
                        horizontalArrangement = Arrangement.spacedBy(itemSpacing),
                    ) {
                        itemsIndexed(shown, key = { index, item -> itemKey(index, item) }) { index, item ->
                            list(index, item)
                        }
                        item(span = { GridItemSpan(maxLineSpan) }) { footerContent() }
                    }
                }
                is UISwipeRefreshLayout.StaggeredGrid -> {
                    val gridState = rememberLazyStaggeredGridState()
                    LaunchedEffect(gridState, shown.size) {
                        snapshotFlow { gridState.layoutInfo.visibleItemsInfo.lastOrNull()?.index ?: -1 }
                            .collect { checkLoadMore(it) }
                    }
                    LazyVerticalStaggeredGrid(
                        columns = layoutStrategy.columns,
                        state = gridState,
                        modifier = Modifier.fillMaxSize(),
                        reverseLayout = layoutStrategy.reverseLayout,
                        verticalItemSpacing = itemSpacing,
                        horizontalArrangement = Arrangement.spacedBy(itemSpacing),
                    ) {
                        itemsIndexed(shown, key = { index, item -> itemKey(index, item) }) { index, item ->
                            list(index, item)
                        }
                        item(span = StaggeredGridItemSpan.FullLine) { footerContent() }
                    }
                }
            }
        }
    }

    if (enablePullRefresh) {
        PullToRefreshBox(
            isRefreshing = state.isRefreshing && state.showRefreshIndicator,
            onRefresh = {
                onRequest(UISwipeRefreshRequest(UISwipeRefreshSource.Pull, isPhysical = true, showIndicator = true))
                onRefresh()
            },
            modifier = boxModifier,
        ) { content() }
    } else {
        Box(modifier = boxModifier) { content() }
    }
}
