package com.bralefen.detail

/**
 * Holds the room's timed-event listener until the room stops. No line of the app names the times
 * of the events, so none is fired from here.
 */
class WatchTimeManger {
    var listener: OnEventTimeListener? = null
        private set

    fun setOnEventTimeListener(listener: OnEventTimeListener?) {
        this.listener = listener
    }

    fun stop() {
        listener = null
    }
}
