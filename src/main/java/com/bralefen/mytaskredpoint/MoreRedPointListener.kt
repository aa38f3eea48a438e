package com.bralefen.mytaskredpoint

/** Told the unread count of one red-point type whenever it changes. */
fun interface MoreRedPointListener {
    fun onMoreRedPoint(type: Int, unReadNum: Int)
}
