// Written for the build: the first commit lacks it. Holds the PK feed's banner listener.
package com.bralefen.staggeredfeed.sub.pk

object PKInjectHelper {
    var listener: PKFeedAdapter.Listener? = null
        private set

    @JvmStatic
    fun setListener(listener: PKFeedAdapter.Listener) {
        this.listener = listener
    }
}
