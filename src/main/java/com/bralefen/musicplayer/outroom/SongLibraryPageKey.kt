/*
 * Identifies one page of content by tab, content key and offset, compared field by field.
 */
package com.bralefen.musicplayer.outroom

internal data class SongLibraryPageKey(
    val tab: SongLibraryMainTab,
    val contentKey: String,
    val offset: Int
)
