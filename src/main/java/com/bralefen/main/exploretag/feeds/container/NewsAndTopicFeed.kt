/*
 * Wraps a NewsAndTopic so it can be passed wherever a BaseFeed is expected.
 */
package com.bralefen.main.exploretag.feeds.container

import androidx.annotation.Keep

import com.bralefen.bean.feed.BaseFeed

@Keep
data class NewsAndTopicFeed(
    val topic: NewsAndTopic?
) : BaseFeed()
