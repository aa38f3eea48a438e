/*
 * Builds a MusicWidgetViewModel from the runtime provider's flows and user id, plus the room flag,
 * application and fixed-lyrics state given to the factory; any other requested class throws
 * IllegalArgumentException. When no fixed-lyrics flow is passed, a fresh flow holding a default
 * state is used.
 */
package com.bralefen.musicplayer.fragment

import android.app.Application
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.bralefen.musicplayer.api.MusicRuntimeProvider
import com.bralefen.musicplayer.viewmodel.MusicWidgetViewModel
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow

/**
 * MusicWidgetViewModel 工厂。
 */
internal class MusicWidgetViewModelFactory(
    private val runtimeProvider: MusicRuntimeProvider,
    private val isProom: Boolean,
    private val application: Application,
    private val fixedLyricsRuntimeStateFlow: StateFlow<MusicFixedLyricsRuntimeState> = MutableStateFlow(MusicFixedLyricsRuntimeState()),
) : ViewModelProvider.Factory {
    /**
     * The cast is unchecked but holds, since this branch runs only when T is a supertype of
     * MusicWidgetViewModel.
     */
    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        return when {
            modelClass.isAssignableFrom(MusicWidgetViewModel::class.java) -> {
                MusicWidgetViewModel(
                    musicRoleFlow = runtimeProvider.musicRoleFlow,
                    externalSongPlayListFlow = runtimeProvider.musicPlayListFlow,
                    externalSongingFlow = runtimeProvider.musicSongingFlow,
                    musicRequestStateFlow = runtimeProvider.musicRequestStateFlow,
                    musicAudienceRequestEntryStateFlow = runtimeProvider.musicAudienceRequestEntryStateFlow,
                    currentUserId = runtimeProvider.currentUserId(),
                    isProom = isProom,
                    application = application,
                    fixedLyricsRuntimeStateFlow = fixedLyricsRuntimeStateFlow,
                ) as T
            }
            else -> throw IllegalArgumentException("Unsupported ViewModel class: ${modelClass.name}")
        }
    }
}
