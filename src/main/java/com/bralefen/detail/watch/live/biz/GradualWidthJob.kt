/*
 * Collects the size flow through a filter that drops non-positive sizes and resizes the view for
 * each remaining size.
 */
package com.bralefen.detail.watch.live.biz

import android.util.Size
import android.view.View
import kotlinx.coroutines.flow.Flow

internal class GradualWidthJob(
    private val flow: Flow<Size>,
    private val view: View,
    private val fragment: LiveBizFragment,
    private val containerId: Int
) {
    suspend fun run() {
        PositiveSizeFlow(flow).collect(
            GradualSizeCollector(view, fragment, containerId)
        )
    }
}
