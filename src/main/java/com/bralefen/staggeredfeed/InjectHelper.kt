package com.bralefen.staggeredfeed

/**
 * Holds what the app gives the staggered feed lists. Until a factory is set, their item clicks
 * open nothing.
 */
object InjectHelper {
    var listenerFactory: StaggeredFeedPresenter.ListenerFactory? = null
}
