/*
 * Finds the fly position view under the given root and feeds it the position manager's flyTop
 * values.
 */
package com.bralefen.detail.watch.live.biz

import android.view.View
import com.bralefen.R

internal class HandleFlyPositionJob(
    private val view: View,
    private val fragment: LiveBizFragment
) {
    suspend fun run() {
        val flyPositionView = view.findViewById<View>(R.id.fly_position_view)
        fragment.liveBizViewModel.positionManager.flyTop.collect(FlyPositionCollector(flyPositionView))
    }
}
