package com.bralefen.staggeredfeed

/**
 * Holds what the app gives the staggered feed lists: the screens their items open
 * ([FeedOpenListener]). With no factory their item clicks open nothing.
 */
object InjectHelper {
    var listenerFactory: StaggeredFeedPresenter.ListenerFactory? =
        StaggeredFeedPresenter.ListenerFactory { FeedOpenListener() }
}
