package com.bralefen.live.layout

/** How the room lays a video out by its shape. */
object LiveLayoutBase {
    /** A video wider than high is laid out as landscape. */
    @JvmStatic
    fun isLandscape(width: Int, height: Int): Boolean = width > height
}
