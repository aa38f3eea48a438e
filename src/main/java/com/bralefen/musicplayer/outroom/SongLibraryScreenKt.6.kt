package com.bralefen.musicplayer.outroom

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.items
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.withStyle
import com.bralefen.composeui.widget.LoadMoreState
import com.bralefen.main.feed.UISwipeRefreshStatus

private fun SongLibraryUiState.contentFor(mainTab: SongLibraryMainTab): SongLibraryTabContentUiState {
    return when (mainTab) {
        // The library tab shows search results instead while search mode is on.
        SongLibraryMainTab.LIBRARY -> if (isSearchMode) {
            searchContent
        } else {
            libraryContent
        }

        SongLibraryMainTab.PLAYLIST -> playlistContent
        SongLibraryMainTab.FAVORITE -> favoriteContent
    }
}

private fun SongLibraryTabContentUiState.swipeRefreshStatus(): UISwipeRefreshStatus {
    return when {
        // Order matters: an error only replaces the list when there are no songs, so songs already
        // shown stay visible after a failed refresh. Loading is checked only after that, so the
        // error state wins even before the first load finishes.
        errorMessage.orEmpty().isNotEmpty() && songs.isEmpty() -> UISwipeRefreshStatus.Error
        !isLoaded -> UISwipeRefreshStatus.Loading
        songs.isEmpty() -> UISwipeRefreshStatus.Empty
        else -> UISwipeRefreshStatus.List
    }
}

private fun SongLibraryTabContentUiState.swipeRefreshLoadMoreState(): LoadMoreState {
    return when {
        // An ongoing load hides an earlier load-more error, and that error is shown even while
        // hasMore is true.
        isLoadingMore -> LoadMoreState.Loading
        !loadMoreErrorMessage.isNullOrEmpty() -> LoadMoreState.Error(loadMoreErrorMessage)
        hasMore -> LoadMoreState.Idle
        else -> LoadMoreState.End
    }
}

// A key for the next page exists only while the list is shown and more items remain.
private fun SongLibraryTabContentUiState.nextPageKey(
    status: UISwipeRefreshStatus,
    tab: SongLibraryMainTab,
    contentKey: String
): SongLibraryPageKey? {
    return if (status == UISwipeRefreshStatus.List && hasMore) {
        SongLibraryPageKey(tab, contentKey, offset)
    } else {
        null
    }
}

@Composable
private fun TopBackground(modifier: Modifier = Modifier) {
    Box(
        modifier = modifier.background(
            Brush.verticalGradient(
                colors = listOf(
                    Color(0xFFFFF0F8),
                    Color(0xFFFFFFFF),
                )
            )
        )
    )
}

private val SongPink = Color(0xFFF963B2)

private fun String.highlighted(keyword: String): AnnotatedString {
    if (keyword.isEmpty()) {
        return AnnotatedString(this)
    }
    // Only the first match, ignoring case, is styled, and the text keeps its own casing. For
    // example, "Hello".highlighted("ell") makes "ell" bold pink.
    val startIndex = indexOf(keyword, ignoreCase = true)
    return buildAnnotatedString {
        if (startIndex < 0) {
            append(this@highlighted)
            return@buildAnnotatedString
        }
        append(this@highlighted.substring(0, startIndex))
        withStyle(
            SpanStyle(
                color = SongPink,
                fontWeight = FontWeight.Bold
            )
        ) {
            append(this@highlighted.substring(startIndex, startIndex + keyword.length))
        }
        append(this@highlighted.substring(startIndex + keyword.length))
    }
}

private fun String.forTab(tab: SongLibraryMainTab): String {
    // For example, "abc".forTab(PLAYLIST) gives "abc-playlist", so the same id gets a different
    // key on each tab.
    return "$this-${tab.name.lowercase()}"
}

private fun String.toPreviewDurationMs(): Long {
    // "3:25" gives (3 * 60 + 25) * 1000 = 205000. Anything other than two numeric parts gives 0,
    // and a negative total is raised to 0.
    val parts = split(':')
    if (parts.size != 2) {
        return 0L
    }
    val minutes = parts[0].toLongOrNull() ?: return 0L
    val seconds = parts[1].toLongOrNull() ?: return 0L
    return ((minutes * 60) + seconds).coerceAtLeast(0L) * 1000L
}

// Lays out the singers two per row, keyed by the stable keys of the row's singers.
private fun LazyListScope.singerGridContent(
    state: SongLibrarySingerContentUiState,
    onSearchSingerClick: (SongLibrarySingerUiModel) -> Unit
) {
    // With an odd count, the last row holds one singer.
    val rows = state.singers.chunked(2)
    items(
        items = rows,
        key = { row -> row.joinToString(":") { it.stableKey } }
    ) { row ->
        SongSingerRow(
            singers = row,
            onSearchSingerClick = onSearchSingerClick
        )
    }
}
