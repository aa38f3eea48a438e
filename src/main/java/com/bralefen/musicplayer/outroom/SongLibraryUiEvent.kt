/*
 * Sealed set of song library UI events, whose only case is a toast carrying its message text.
 */
package com.bralefen.musicplayer.outroom

sealed interface SongLibraryUiEvent {
    data class Toast(val message: String) : SongLibraryUiEvent
}
