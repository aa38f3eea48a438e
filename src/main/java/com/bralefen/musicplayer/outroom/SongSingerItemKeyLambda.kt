/*
 * Maps a lazy-list index to a key computed from its whole singer group; the index must be within
 * pairedItems.
 */
package com.bralefen.musicplayer.outroom

private class SongSingerItemKeyLambda(
    private val pairedItems: List<List<SongLibrarySingerUiModel>>,
    private val key: (List<SongLibrarySingerUiModel>) -> Any
) : (Int) -> Any {
    override fun invoke(index: Int): Any {
        val pair = pairedItems[index]
        return key(pair)
    }
}
