/*
 * Content-type function for singer rows; it returns null for any value.
 */
package com.bralefen.musicplayer.outroom

private object SongSingerDefaultContentType : (Any?) -> Any? {
    override fun invoke(value: Any?): Any? = null
}
