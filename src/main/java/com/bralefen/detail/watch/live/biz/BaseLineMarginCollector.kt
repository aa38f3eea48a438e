/*
 * Applies each received Int as the view's top margin and then requests a layout, logging the value
 * before it is applied.
 */
package com.bralefen.detail.watch.live.biz

import android.view.View
import android.view.ViewGroup
import com.engine.logfile.logMessage
import kotlinx.coroutines.flow.FlowCollector

class BaseLineMarginCollector(
    private val view: View
) : FlowCollector<Int> {
    override suspend fun emit(value: Int) {
        applyBaseLineMargin(value)
    }

    private suspend fun applyBaseLineMargin(topMargin: Int) {
        logMessage("LiveBizViewModel", "handleEnterBaseLine,topMargin:$topMargin")
        val params =
            if (view.layoutParams is ViewGroup.MarginLayoutParams) view.layoutParams as ViewGroup.MarginLayoutParams else null
        // If the view's layout params are not MarginLayoutParams, no margin is set, but a layout
        // is still requested.
        params?.topMargin = topMargin
        view.requestLayout()
    }
}
