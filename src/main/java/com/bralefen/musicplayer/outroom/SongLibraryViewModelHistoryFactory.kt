/*
 * Builds SongLibraryViewModel instances for a ViewModelProvider. It passes along the four stored
 * dependencies and creates a new Media3 preview playback controller from the application context
 * on each create call.
 */
package com.bralefen.musicplayer.outroom

import android.content.Context
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

internal class SongLibraryViewModelHistoryFactory(
    private val dataSource: SongLibraryDataSource,
    private val currentUserIdProvider: CurrentUserIdProvider,
    private val previewDataSource: SongPreviewDataSource,
    private val context: Context,
    private val searchHistoryStore: SongSearchHistoryStore,
) : ViewModelProvider.Factory {
    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        // Accepts SongLibraryViewModel or any supertype of it, such as ViewModel itself. Any other
        // class throws, which keeps the unchecked cast below valid.
        if (!modelClass.isAssignableFrom(SongLibraryViewModel::class.java)) {
            throw IllegalArgumentException("Unsupported ViewModel class: ${modelClass.name}")
        }
        return SongLibraryViewModel(
            dataSource = dataSource,
            currentUserIdProvider = currentUserIdProvider,
            previewDataSource = previewDataSource,
            playbackController = Media3SongPreviewPlaybackController(context.applicationContext),
            searchHistoryStore = searchHistoryStore,
        ) as T
    }
}
