/*
 * Finds the world-chat view inside the anchor and collects the position manager's worldChatTop
 * flow into it; collect returns only when that flow completes or the coroutine is cancelled.
 */
package com.bralefen.detail.watch.live.biz

import android.view.View
import com.bralefen.R

/** `LiveBizFragment.handleWorldChatPosition` 内启动的协程体。 */
internal class WorldChatPositionSync(
    private val anchor: View,
    private val liveFragment: LiveBizFragment,
) {
    suspend fun collect() {
        anchor.findViewById<View>(R.id.Qg0)
            .let { view ->
                liveFragment.liveBizViewModel.positionManager.worldChatTop
                    .collect(WorldChatPositionCollector(view))
            }

    }
}
