/*
 * When invoked, finds the nearest LiveFeedContainer among the fragment's parent fragments, falls
 * back to its activity, and binds that container's feed to the fragment.
 */
package com.bralefen.detail.watch.live.biz.h5

import androidx.fragment.app.Fragment

import com.bralefen.detail.watch.live.biz.core.LiveFeedContainer
import com.bralefen.user.UserUtils

class ResumedFeedAction(private val fragment: H5PluginFragment) : () -> Unit {
    override fun invoke() {
        var containerFragment: Fragment? = fragment.parentFragment

        // Stops at the first ancestor that implements LiveFeedContainer, or at null past the top
        // of the chain.
        while (containerFragment != null && containerFragment !is LiveFeedContainer) {
            containerFragment = containerFragment.parentFragment
        }

        val container = (containerFragment as? LiveFeedContainer) ?: fragment.activity as? LiveFeedContainer

        // 只处理有feed信息的
        val feed = container?.getLiveFeed() ?: return

        fragment.bindFeed(feed)
    }
}
