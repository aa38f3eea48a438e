package com.bralefen.feeds.grid

/** A feed cell the user can mark "not interested"; a reused cell is reset. */
interface NotLikeInterface {
    fun isNotLiked(): Boolean

    fun reset()
}
