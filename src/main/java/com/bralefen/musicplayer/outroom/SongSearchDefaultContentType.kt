/*
 * Content-type function for search rows; it returns null for every value.
 */
package com.bralefen.musicplayer.outroom

private object SongSearchDefaultContentType : (Any?) -> Any? {
    override fun invoke(value: Any?): Any? = null
}
