/*
 * Maps a lazy-list index to a key derived from that item's search string.
 */
package com.bralefen.musicplayer.outroom

private class SongSearchItemKeyLambda(
    private val items: List<String>,
    private val key: (String) -> Any
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(items[index])
}
