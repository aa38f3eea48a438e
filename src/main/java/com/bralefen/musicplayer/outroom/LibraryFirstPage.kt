/*
 * Holds a library's first page as either song content or a singer list.
 */
package com.bralefen.musicplayer.outroom

internal sealed interface LibraryFirstPage {
    data class Songs(val result: SongLibraryContentResult) : LibraryFirstPage
    data class Singers(val items: List<SongLibrarySingerUiModel>) : LibraryFirstPage
}
