/*
 * Switches the fragment into or out of dance mode whenever the watch position scene changes; only
 * the exact value "live_dance" turns it on.
 */
package com.bralefen.detail.watch.live.biz

import android.text.TextUtils
import android.view.View
import com.bralefen.R
import kotlinx.coroutines.flow.FlowCollector

/** `LiveBizFragment.handleWatchPositionScene` 内的监听器。 */
internal class WatchPositionSceneCollector(
    private val liveFragment: LiveBizFragment,
) : FlowCollector<String> {
    override suspend fun emit(value: String) {
        val dancemode = TextUtils.equals("live_dance", value)
        val gfFragment =
            liveFragment.childFragmentManager.findFragmentByTag("LiveGradualFlyFragment")
        liveFragment.liveGradualFlyManager.setDancing(dancemode)

        liveFragment.findViewById(R.id.sk)?.visibility =
            if (!dancemode) View.GONE else View.VISIBLE
        // Leaving dance mode clears flies only when the gradual-fly fragment exists, and that
        // lookup happens before setDancing runs.
        if (!dancemode && gfFragment != null) {
            liveFragment.liveGradualFlyManager.clearFlies()
        }
    }
}
