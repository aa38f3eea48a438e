/*
 * Sets each received Int as the view's top margin, requests a layout, then suspends in
 * awaitLayout, so the next emission is not applied until that call returns.
 */
package com.bralefen.detail.watch.live.biz

import android.view.View
import android.view.ViewGroup
import com.bralefen.utils.awaitLayout
import kotlinx.coroutines.flow.FlowCollector

class FlyPositionCollector(
    private val view: View
) : FlowCollector<Int> {
    override suspend fun emit(value: Int) {
        applyFlyMargin(value)
    }

    private suspend fun applyFlyMargin(topMargin: Int) {
        val params =
            if (view.layoutParams is ViewGroup.MarginLayoutParams) view.layoutParams as ViewGroup.MarginLayoutParams else null
        // With non-margin layout params, the margin stays unchanged.
        params?.topMargin = topMargin
        view.requestLayout()
        view.awaitLayout()
    }
}
