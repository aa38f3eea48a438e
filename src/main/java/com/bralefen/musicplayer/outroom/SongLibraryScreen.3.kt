package com.bralefen.musicplayer.outroom

import androidx.compose.foundation.pager.PagerState
import androidx.compose.runtime.Composable
import androidx.compose.ui.tooling.preview.Preview
import com.bralefen.composeui.hjTheme
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

// Page count of the main tab pager.
private fun songLibraryScreenTabCount(tabs: Array<SongLibraryMainTab>): Int = tabs.size

// Selecting the tab already shown passes it to the callback; any other known tab scrolls the pager to it.
private fun onSongLibraryTabSelected(
    tabs: Array<SongLibraryMainTab>,
    state: PagerState,
    function: (SongLibraryMainTab) -> Unit,
    scope: kotlinx.coroutines.CoroutineScope,
    tab: SongLibraryMainTab,
) {
    // indexOf gives -1 for a tab missing from the array, which never equals a page index and fails
    // the check below, so an unknown tab does nothing.
    val target = tabs.indexOf(tab)
    if (target == state.currentPage) {
        function(tab)
        return
    }
    if (target >= 0) {
        // animateScrollToPage suspends, so it runs in the caller's scope instead of blocking the
        // selection handler.
        scope.launch {
            state.animateScrollToPage(target)
        }
    }
}

/**
 * All previews share a 375 by 812 dp frame so the states compare at one size.
 */
@Preview(showBackground = true, widthDp = 375, heightDp = 812)
@Composable
fun SongLibraryScreenPreview() {
    SongLibraryScreenPreviewContent(
        SongLibraryPreviewData.defaultState()
    )
}

@Preview(showBackground = true, widthDp = 375, heightDp = 812)
@Composable
fun SongLibraryScreenLongTextPreview() {
    SongLibraryScreenPreviewContent(
        SongLibraryPreviewData.longTextState()
    )
}

@Preview(showBackground = true, widthDp = 375, heightDp = 812)
@Composable
fun SongLibrarySearchHistoryPreview() {
    SongLibraryScreenPreviewContent(
        SongLibraryPreviewData.searchHistoryState()
    )
}

@Preview(showBackground = true, widthDp = 375, heightDp = 812)
@Composable
fun SongLibrarySearchSuggestPreview() {
    SongLibraryScreenPreviewContent(
        SongLibraryPreviewData.searchSuggestState()
    )
}

@Preview(showBackground = true, widthDp = 375, heightDp = 812)
@Composable
fun SongLibrarySingerPreview() {
    SongLibraryScreenPreviewContent(
        SongLibraryPreviewData.singerState()
    )
}

@Composable
private fun SongLibraryScreenPreviewContent(uiState: SongLibraryUiState) {
    hjTheme {
        // Every callback is a no-op, so the previews render the given state but react to no input.
        // The lambdas are matched by position, so their order must follow SongLibraryScreen's
        // parameters.
        SongLibraryScreen(
            uiState,
            {},
            { _: SongLibraryMainTab -> },
            { _: SongLibraryMainTab -> },
            { _: SongLibraryMainTab -> },
            { _: SongLibraryCategoryUiModel -> },
            {},
            { _: String -> },
            {},
            { _: SongSearchDimension -> },
            { _: String -> },
            {},
            { _: String -> },
            { _: SongLibrarySingerUiModel -> },
            {},
            { _: SongLibrarySongUiModel -> },
            { _: SongLibrarySongUiModel -> },
            { _: SongLibrarySongUiModel -> },
            { _: SongLibrarySongUiModel -> },
            {},
            {},
            {},
        )
    }
}
