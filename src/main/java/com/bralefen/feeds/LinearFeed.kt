/*
 * Pairs a feed with its replaceable display state and optional show configuration.
 */
package com.bralefen.feeds

import com.bralefen.bean.feed.BaseFeed

data class LinearFeed(val feed: BaseFeed,
                      var feedState: LinearFeedState?,
                      val showConfig: LinearShowConfig?)
