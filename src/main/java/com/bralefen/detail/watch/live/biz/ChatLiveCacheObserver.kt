/*
 * Ties a live feed's entry in the ChatJsonUtils live cache to the lifecycle. Each resume joins it
 * with the feed's relateid and author, and destroy removes it by relateid.
 */
package com.bralefen.detail.watch.live.biz

import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import com.bralefen.bean.chat.ChatJsonUtils
import com.bralefen.bean.feed.LiveFeed

class ChatLiveCacheObserver(private val liveFeed: LiveFeed) : DefaultLifecycleObserver {

    override fun onDestroy(owner: LifecycleOwner) {
        super.onDestroy(owner)
        ChatJsonUtils.removeLiveCache(liveFeed.relateid)
    }

    /**
     * Runs on every resume, not once, so the join repeats after each pause.
     */
    override fun onResume(owner: LifecycleOwner) {
        super.onResume(owner)
        ChatJsonUtils.joinLiveCache(liveFeed.relateid, liveFeed.author)
    }
}
