package com.bralefen.detail.refactor.livefeature.gift

/** Told by the big-gift queue when it is ready and when it waits for the next gift. */
interface BigGiftPlayListener {
    /** The gift view is set up and can take gifts. */
    fun onGiftViewReady()

    /** True when the queue is to hold its next gift (onWaiting follows). */
    fun shouldWait(): Boolean

    /** The queue has nothing playing and waits. */
    fun onWaiting()
}
