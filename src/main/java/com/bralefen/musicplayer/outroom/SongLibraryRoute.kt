/*
 * Binds a SongLibraryViewModel to SongLibraryScreen. It reads the view model's UI state in a
 * lifecycle-aware way and forwards toast events to the caller's onMessage while the lifecycle is
 * at least STARTED. It then draws the screen inside hjTheme, passing each user action straight to
 * the matching view model method.
 */
package com.bralefen.musicplayer.outroom

import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalLifecycleOwner
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.repeatOnLifecycle
import com.bralefen.composeui.hjTheme

@Composable
fun SongLibraryRoute(
    viewModel: SongLibraryViewModel,
    onBack: () -> Unit,
    onMessage: (String) -> Unit,
    modifier: Modifier = Modifier,
) {
    // Collection pauses when the lifecycle drops below STARTED, and every new state value
    // recomposes the screen.
    val uiState by viewModel.uiState.collectAsStateWithLifecycle()
    val lifecycleOwner = LocalLifecycleOwner.current
    // The long-running effect below always calls the latest onMessage, so a new lambda from the
    // caller does not restart event collection.
    val currentOnMessage by rememberUpdatedState(onMessage)

    // Keyed on viewModel and lifecycleOwner, so changing either cancels this collection and starts
    // a fresh one.
    LaunchedEffect(viewModel, lifecycleOwner) {
        // The collect block is cancelled when the lifecycle falls below STARTED and relaunched on
        // each return to it, so toasts are only handled while the screen is visible.
        lifecycleOwner.lifecycle.repeatOnLifecycle(Lifecycle.State.STARTED) {
            viewModel.uiEvents.collect { event ->
                when (event) {
                    is SongLibraryUiEvent.Toast -> currentOnMessage(event.message)
                }
            }
        }
    }

    hjTheme {
        // remember(viewModel) keeps each method reference the same object across recompositions
        // and only builds new ones when the view model changes.
        SongLibraryScreen(
            uiState = uiState,
            onBackClick = onBack,
            onTabClick = remember(viewModel) { viewModel::onTabClick },
            onRetry = remember(viewModel) { viewModel::retry },
            onLoadMore = remember(viewModel) { viewModel::loadMore },
            onLibraryCategoryClick = remember(viewModel) { viewModel::onLibraryCategoryClick },
            onSearchOpen = remember(viewModel) { viewModel::onSearchOpen },
            onSearchKeywordChange = remember(viewModel) { viewModel::onSearchKeywordChange },
            onSearchConfirm = remember(viewModel) { viewModel::onSearchConfirm },
            onSearchDimensionClick = remember(viewModel) { viewModel::onSearchDimensionClick },
            onSearchHistoryClick = remember(viewModel) { viewModel::onSearchHistoryClick },
            onClearSearchHistory = remember(viewModel) { viewModel::onClearSearchHistory },
            onSearchSuggestionClick = remember(viewModel) { viewModel::onSearchSuggestionClick },
            onSingerClick = remember(viewModel) { viewModel::onSingerClick },
            onCancelSearch = remember(viewModel) { viewModel::onCancelSearch },
            onSongClick = remember(viewModel) { viewModel::onSongClick },
            onFavoriteClick = remember(viewModel) { viewModel::onFavoriteClick },
            onAddToPlaylistClick = remember(viewModel) { viewModel::onAddToPlaylistClick },
            onRemoveFromPlaylistClick = remember(viewModel) { viewModel::onRemoveFromPlaylistClick },
            onDismissRemoveDialog = remember(viewModel) { viewModel::onDismissRemoveDialog },
            onConfirmRemoveFromPlaylistClick = remember(viewModel) { viewModel::onConfirmRemoveFromPlaylistClick },
            onPlayerPlayClick = remember(viewModel) { viewModel::onPlayerPlayClick },
            modifier = modifier,
        )
    }
}
