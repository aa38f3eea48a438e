package com.bralefen.musicplayer.outroom

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.pager.HorizontalPager
import androidx.compose.foundation.pager.rememberPagerState
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.key
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.snapshotFlow
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.launch

/**
 * Song library screen: header, tab bar, a horizontal pager with one page per
 * tab (library with search, or a plain song list), the preview player and the
 * remove-from-playlist dialog.
 */
@Composable
fun SongLibraryScreen(
    uiState: SongLibraryUiState,
    onBackClick: () -> Unit,
    onTabClick: (SongLibraryMainTab) -> Unit,
    onRetry: (SongLibraryMainTab) -> Unit,
    onLoadMore: (SongLibraryMainTab) -> Unit,
    onLibraryCategoryClick: (SongLibraryCategoryUiModel) -> Unit,
    onSearchOpen: () -> Unit,
    onSearchKeywordChange: (String) -> Unit,
    onSearchConfirm: () -> Unit,
    onSearchDimensionClick: (SongSearchDimension) -> Unit,
    onSearchHistoryClick: (String) -> Unit,
    onClearSearchHistory: () -> Unit,
    onSearchSuggestionClick: (String) -> Unit,
    onSingerClick: (SongLibrarySingerUiModel) -> Unit,
    onCancelSearch: () -> Unit,
    onSongClick: (SongLibrarySongUiModel) -> Unit,
    onFavoriteClick: (SongLibrarySongUiModel) -> Unit,
    onAddToPlaylistClick: (SongLibrarySongUiModel) -> Unit,
    onRemoveFromPlaylistClick: (SongLibrarySongUiModel) -> Unit,
    onDismissRemoveDialog: () -> Unit,
    onConfirmRemoveFromPlaylistClick: () -> Unit,
    onPlayerPlayClick: () -> Unit,
    modifier: Modifier = Modifier,
) {
    val tabs = SongLibraryMainTab.values()
    // indexOf gives -1 when the selected tab is not in the enum array, so this falls back to the
    // first page rather than an invalid index.
    val selectedPage = tabs.indexOf(uiState.selectedTab).coerceAtLeast(0)
    val pagerState = rememberPagerState(
        initialPage = selectedPage,
        pageCount = { tabs.size },
    )
    val scope = rememberCoroutineScope()

    // Keyed on the index derived from uiState, so a tab change made in state moves the pager. The
    // check skips the animation when the pager already shows that page, for example after the user
    // swiped there.
    LaunchedEffect(selectedPage) {
        if (pagerState.currentPage != selectedPage) {
            pagerState.animateScrollToPage(selectedPage)
        }
    }
    // snapshotFlow emits the current page as soon as collection starts, so onTabClick also fires
    // once for the initial page, not only after swipes. distinctUntilChanged drops repeats of the
    // same page.
    LaunchedEffect(pagerState) {
        snapshotFlow { pagerState.currentPage }
            .distinctUntilChanged()
            .collect { page -> onTabClick(tabs[page]) }
    }

    // Children of this Box stack in declaration order, so later elements overlay earlier ones.
    Box(
        modifier = modifier
            .fillMaxSize()
            .background(Color.Unspecified),
    ) {
        // 136dp tall, so it extends 20dp below the tab row's 116dp top offset.
        TopBackground(
            modifier = Modifier
                .fillMaxWidth()
                .height(136.dp)
                .align(Alignment.TopCenter),
        )

        Header(
            title = uiState.title,
            rule = uiState.description,
            onBackClick = onBackClick,
            modifier = Modifier.align(Alignment.TopCenter),
        )

        // A tap scrolls the pager and calls onTabClick directly. The page collector above then
        // reports the same tab again once currentPage changes, so onTabClick must tolerate
        // repeated calls with one tab.
        SongLibraryTabs(
            selected = uiState.selectedTab,
            onSelect = { tab ->
                tabs.forEachIndexed { index, value ->
                    if (value == tab) scope.launch { pagerState.animateScrollToPage(index) }
                }
                onTabClick(tab)
            },
            modifier = Modifier
                .padding(start = 17.dp, top = 116.dp)
                .align(Alignment.TopStart),
        )

        // A top padding of 153dp clears the tab row (116dp offset + 37dp height). The 98dp bottom
        // padding leaves room for the preview player aligned at the bottom.
        HorizontalPager(
            state = pagerState,
            modifier = Modifier
                .padding(start = 16.dp, top = 153.dp, end = 16.dp, bottom = 98.dp)
                .fillMaxSize(),
            verticalAlignment = Alignment.Top,
        ) { page ->
            val tab = tabs[page]
            Column(
                modifier = Modifier.fillMaxSize(),
                verticalArrangement = Arrangement.Top,
            ) {
                val libraryCategories = uiState.libraryCategories
                // True only when categories have finished loading and came back empty. A list that
                // is still loading does not count.
                val hasOnlyMixedCategory =
                    libraryCategories.isLoaded &&
                        libraryCategories.items.isEmpty()
                // Categories and the search field appear only on the library tab, and are hidden
                // entirely when the loaded category list is empty.
                if (tab == SongLibraryMainTab.LIBRARY && !hasOnlyMixedCategory) {
                    SongLibraryCategories(
                        state = libraryCategories,
                        onCategoryClick = onLibraryCategoryClick,
                        modifier = Modifier.fillMaxWidth(),
                    )
                    Spacer(modifier = Modifier.height(10.dp))
                    SongSearchField(
                        state = uiState.searchState,
                        hint = uiState.searchHint,
                        onOpen = onSearchOpen,
                        onKeywordChanged = onSearchKeywordChange,
                        onConfirm = onSearchConfirm,
                        onDimensionClick = onSearchDimensionClick,
                        onDismiss = onCancelSearch,
                        modifier = Modifier
                            .fillMaxWidth()
                            .height(24.dp),
                    )
                    Spacer(modifier = Modifier.height(12.dp))
                }

                if (tab == SongLibraryMainTab.LIBRARY) {
                    // Branch order matters. An empty category list wins over everything. History
                    // and suggestions appear only while search is active. The singer grid appears
                    // only when not searching.
                    when {
                        hasOnlyMixedCategory -> {
                            Spacer(
                                modifier = Modifier
                                    .fillMaxWidth()
                                    .weight(1f),
                            )
                        }
                        uiState.searchState.isActive &&
                            uiState.searchState.stage == SongSearchStage.HISTORY -> {
                            SongSearchHistory(
                                history = uiState.searchState.history,
                                onHistoryClick = onSearchHistoryClick,
                                onClearHistory = onClearSearchHistory,
                                modifier = Modifier
                                    .fillMaxWidth()
                                    .weight(1f),
                            )
                        }
                        uiState.searchState.isActive &&
                            uiState.searchState.stage == SongSearchStage.SUGGEST -> {
                            SongSearchSuggestions(
                                input = uiState.searchState.input,
                                suggestions = uiState.searchState.suggestions,
                                isLoading = uiState.searchState.isSuggestLoading,
                                onSuggestionClick = onSearchSuggestionClick,
                                modifier = Modifier
                                    .fillMaxWidth()
                                    .weight(1f),
                            )
                        }
                        // Selected by the exact category string, so a differently spelled category
                        // falls through to the song list.
                        !uiState.searchState.isActive &&
                            uiState.libraryContentCategory == "歌手" -> {
                            SongSingerGrid(
                                content = uiState.singerContent,
                                onSingerClick = onSingerClick,
                                modifier = Modifier
                                    .fillMaxWidth()
                                    .weight(1f),
                            )
                        }
                        else -> {
                            // Search results are keyed by dimension and input, and library content
                            // by category. For example, "library:X" becomes "search:D:abc" once
                            // searching, which resets the list below.
                            val contentKey = if (uiState.searchState.isActive) {
                                "search:${uiState.searchState.dimension}:${uiState.searchState.input}"
                            } else {
                                "library:${uiState.libraryContentCategory}"
                            }
                            // Restart the list whenever the tab or the shown content changes
                            key(tab, contentKey) {
                                SongList(
                                    tab = tab,
                                    content = if (uiState.searchState.isActive) {
                                        uiState.searchState.resultContent
                                    } else {
                                        uiState.libraryContent
                                    },
                                    playerState = uiState.playerState,
                                    contentKey = contentKey,
                                    showActions = true,
                                    onRetry = { onRetry(tab) },
                                    onLoadMore = { onLoadMore(tab) },
                                    onSongClick = onSongClick,
                                    onFavoriteClick = onFavoriteClick,
                                    onAddToPlaylistClick = onAddToPlaylistClick,
                                    onRemoveFromPlaylistClick = onRemoveFromPlaylistClick,
                                    modifier = Modifier
                                        .fillMaxWidth()
                                        .weight(1f),
                                )
                            }
                        }
                    }
                } else {
                    // Other tabs pass contentKey = null and are not wrapped in key(), so their
                    // list state is kept across content updates.
                    val tabContent = contentFor(uiState, tab)
                    SongList(
                        tab = tab,
                        content = tabContent,
                        playerState = uiState.playerState,
                        contentKey = null,
                        showActions = true,
                        onRetry = { onRetry(tab) },
                        onLoadMore = { onLoadMore(tab) },
                        onSongClick = onSongClick,
                        onFavoriteClick = onFavoriteClick,
                        onAddToPlaylistClick = onAddToPlaylistClick,
                        onRemoveFromPlaylistClick = onRemoveFromPlaylistClick,
                        modifier = Modifier
                            .fillMaxWidth()
                            .weight(1f),
                    )
                }
            }
        }

        // Declared after the pager so it is drawn on top of it.
        SongPreviewPlayer(
            state = uiState.playerState,
            onPlayClick = onPlayerPlayClick,
            modifier = Modifier.align(Alignment.BottomCenter),
        )

        // The dialog exists only while removeDialogState is non-null. It is declared last so it is
        // drawn above the rest of the screen.
        uiState.removeDialogState?.let { dialogState ->
            RemoveSongDialog(
                state = dialogState,
                onDismiss = onDismissRemoveDialog,
                onConfirm = onConfirmRemoveFromPlaylistClick,
            )
        }
    }
}

@Composable
private fun SongLibraryTabs(
    selected: SongLibraryMainTab,
    onSelect: (SongLibraryMainTab) -> Unit,
    modifier: Modifier = Modifier,
) {
    // Tab widths 74 + 60 + 60 plus two 13dp gaps take 220dp of the fixed 357dp row.
    Row(
        modifier = modifier.size(width = 357.dp, height = 37.dp),
        horizontalArrangement = Arrangement.spacedBy(13.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // entries uses the same order as values() above, so tab positions here match pager pages.
        SongLibraryMainTab.entries.forEach { tab ->
            Box(
                modifier = Modifier
                    .size(
                        width = when (tab) {
                            SongLibraryMainTab.LIBRARY -> 74.dp
                            SongLibraryMainTab.RECORD -> 60.dp
                            SongLibraryMainTab.FAVORITE -> 60.dp
                        },
                        height = 37.dp,
                    )
                    .clickable { onSelect(tab) },
                contentAlignment = Alignment.Center,
            ) {
                // The library tab shows fixed text instead of its label. The selected tab is drawn
                // larger, bolder and in blue.
                Text(
                    text = if (tab == SongLibraryMainTab.LIBRARY) "点歌" else tab.label,
                    color = if (selected == tab) PerformerThirdMusicBlue else PerformerThirdMusicInk,
                    fontSize = if (selected == tab) 22.sp else 20.sp,
                    fontWeight = if (selected == tab) FontWeight.SemiBold else FontWeight.Medium,
                )
            }
        }
    }
}

@Composable
private fun TopBackground(modifier: Modifier = Modifier) {
    // Gradient runs left to right, from lilac to blue.
    Box(
        modifier = modifier.background(
            Brush.horizontalGradient(
                colors = listOf(
                    PerformerThirdMusicLilac,
                    PerformerThirdMusicBlue,
                ),
            ),
        ),
    )
}
