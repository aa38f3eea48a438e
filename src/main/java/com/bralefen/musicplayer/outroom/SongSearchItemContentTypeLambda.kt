/*
 * Maps a lazy-list index to its search string, then to that string's content type.
 */
package com.bralefen.musicplayer.outroom

private class SongSearchItemContentTypeLambda(
    private val items: List<String>,
    private val contentType: (String) -> Any?
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
