/*
 * Applies each baseline value from the flow as the view's top margin after waiting on awaitLayout.
 */
package com.bralefen.detail.watch.live.biz

import android.view.View
import android.view.ViewGroup
import com.bralefen.utils.awaitLayout
import kotlinx.coroutines.flow.FlowCollector

internal class LiveBizFragmentHandleBaseLinePositionCollector(
    private val view: View
) : FlowCollector<Int> {

    override suspend fun emit(baseLine: Int) {
        setBaseLineTopMargin(baseLine)
    }

    private suspend fun setBaseLineTopMargin(baseLine: Int) {
        view.awaitLayout()
        (view.layoutParams as? ViewGroup.MarginLayoutParams)?.topMargin = baseLine
        // Setting topMargin alone does not re-layout the view; if the params are not
        // MarginLayoutParams the margin is skipped but layout is still requested.
        view.requestLayout()
    }
}
