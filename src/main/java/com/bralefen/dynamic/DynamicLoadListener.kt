package com.bralefen.dynamic

/** Told by DynamicDataLoader how the dynamic detail's first load ended. */
interface DynamicLoadListener {
    /** The server answered errno 1506 for the feed. */
    fun onFeedUnavailable()

    /** Neither the feed nor its comments came back. */
    fun onLoadFailed()

    /** The comments came back but the feed did not. */
    fun onFeedEmpty()

    fun onFeedLoaded()
}
