package com.bralefen.dispatch

/** Posted on the event bus when pages opened over a live room (H5 pages) should close. */
class CloseActivityEvent(private val close: Boolean) {
    fun shouldClose(): Boolean = close
}
