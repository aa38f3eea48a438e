/*
 * Maps a lazy-list index to its singer group, then to the content type chosen for that group.
 */
package com.bralefen.musicplayer.outroom

private class SongSingerItemContentTypeLambda(
    private val pairedItems: List<List<SongLibrarySingerUiModel>>,
    private val contentType: (List<SongLibrarySingerUiModel>) -> Any?
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(pairedItems[index])
}
