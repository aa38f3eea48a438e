/*
 * Applies each emitted top margin to the view, then suspends in awaitLayout, so the next margin is
 * collected only after that call returns.
 */
package com.bralefen.detail.watch.live.biz

import android.view.View
import android.view.ViewGroup
import com.bralefen.utils.awaitLayout
import kotlinx.coroutines.flow.FlowCollector

/** [WorldChatPositionSync] 内按位置调整上边距的监听器。 */
internal class WorldChatPositionCollector(
    private val view: View,
) : FlowCollector<Int> {
    override suspend fun emit(value: Int) {
        val topMargin = value

        val params = view.layoutParams as? ViewGroup.MarginLayoutParams
        // Layout params that are not MarginLayoutParams leave the margin unchanged, though a
        // layout is still requested.
        params?.topMargin = topMargin
        view.requestLayout()
        view.awaitLayout()
    }
}
