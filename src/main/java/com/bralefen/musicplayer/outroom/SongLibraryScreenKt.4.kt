package com.bralefen.musicplayer.outroom

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.e
import com.bralefen.main.feed.UISwipeRefreshLayout
import com.bralefen.main.feed.UISwipeRefreshState
import com.bralefen.main.feed.UISwipeRefreshWrapper
import com.bralefen.musicplayer.R

/**
 * Song list for one tab. Pull-to-refresh is off, so onRefresh is reached only through retry. More
 * pages are requested through onLoadMore, three items before the end.
 */
@Composable
private fun SongList(
    tab: SongLibraryMainTab,
    content: SongLibraryTabContentUiState,
    playerState: SongPreviewPlayerUiState,
    contentKey: String?,
    showInitialFeedback: Boolean,
    onLoadMore: () -> Unit,
    onRefresh: () -> Unit,
    onSongClick: (SongLibrarySongUiModel) -> Unit,
    onFavoriteClick: (SongLibrarySongUiModel) -> Unit,
    onAddToPlaylistClick: (SongLibrarySongUiModel) -> Unit,
    onRemoveFromPlaylistClick: (SongLibrarySongUiModel) -> Unit,
    modifier: Modifier = Modifier,
) {
    // Status is read once and passed to both the refresh state and nextPageKey, so the page key is
    // always derived from the same status the list shows.
    val status = content.swipeRefreshStatus()
    UISwipeRefreshWrapper(
        items = content.songs,
        state = UISwipeRefreshState(
            status,
            false,
            false,
            content.swipeRefreshLoadMoreState(),
            content.nextPageKey(
                status = status,
                tab = tab,
                contentKey = contentKey ?: tab.name,
            ),
        ),
        // Requests are ignored here; refresh and load-more go through the dedicated callbacks.
        onRequest = { _ -> },
        layoutStrategy = UISwipeRefreshLayout.Linear(),
        itemSpacing = 16.dp,
        loadMoreThreshold = 3,
        maxItemCount = Int.MAX_VALUE,
        enablePullRefresh = false,
        enableNestedScroll = false,
        backgroundColor = Color.g(),
        showDivider = false,
        onRefresh = onRefresh,
        modifier = modifier,
        list = { _, song ->
            SongLibrarySongRow(
                tab = tab,
                song = song,
                isPlaying = playerState.isPlayingSong(song.songId),
                onSongClick = onSongClick,
                onFavoriteClick = onFavoriteClick,
                onAddToPlaylistClick = onAddToPlaylistClick,
                onRemoveFromPlaylistClick = onRemoveFromPlaylistClick,
            )
        },
        itemKey = { _, song -> song.songId },
        onRetry = onRefresh,
        onLoadMore = onLoadMore,
        emptyContent = { _ ->
            if (showInitialFeedback) {
                // Empty and error states render nothing unless showInitialFeedback is set;
                // otherwise the list area stays blank.
                SongListEmptyState(
                    tab = tab,
                    message = content.emptyMessage,
                )
            }
        },
        errorContent = { retry ->
            if (showInitialFeedback) {
                SongListErrorState(
                    tab = tab,
                    onRetry = retry,
                )
            }
        },
        loadingContent = { },
        footerContent = { },
    )
}

@Composable
private fun SongListEmptyState(
    tab: SongLibraryMainTab,
    message: String,
) {
    // Both whens are exhaustive over the tab enum, so adding a tab requires picking its image and
    // size here.
    val imageRes = when (tab) {
        SongLibraryMainTab.LIBRARY -> R.drawable.songdesk_state_empty_bingbing
        SongLibraryMainTab.PLAYLIST,
        SongLibraryMainTab.FAVORITE -> R.drawable.song_empty_icon
    }
    // The library image is a 180 by 120 dp rectangle; playlist and favorite use a 108 dp square.
    val imageModifier = when (tab) {
        SongLibraryMainTab.LIBRARY -> Modifier
            .width(180.dp)
            .height(120.dp)
        SongLibraryMainTab.PLAYLIST,
        SongLibraryMainTab.FAVORITE -> Modifier.size(108.dp)
    }
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .background(SongListFeedbackBackgroundColor)
            .testTag("song-library-empty-state".forTab(tab)),
        horizontalAlignment = Alignment.g(),
        verticalArrangement = Arrangement.b(),
    ) {
        // The image is decorative; the text below carries the message, so it has no content
        // description.
        Image(
            painter = painterResource(id = imageRes),
            contentDescription = null,
            modifier = imageModifier.testTag("song-library-empty-image".forTab(tab)),
        )
        Text(
            text = message,
            modifier = Modifier.padding(top = 20.dp),
            color = SongListFeedbackTextColor,
            fontSize = 14.e,
            textAlign = TextAlign.a(),
        )
    }
}

private val SongListFeedbackTextColor = Color(0xFF8F8F8F)

private val SongListFeedbackBackgroundColor = Color.g()
