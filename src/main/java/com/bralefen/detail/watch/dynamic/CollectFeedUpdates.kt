/*
 * Forwards every feed the view model emits to one FeedUpdateCollector.
 */
package com.bralefen.detail.watch.dynamic

suspend fun NewDynamicDetailFragment.collectFeedUpdates() {
    val collector = FeedUpdateCollector(this)
    viewModel.feed.collect { collector.updateFeed(it) }
}
