/*
 * Applies each emitted size to the view's layout params and requests layout, then has the gradual
 * fragment in the container reset its layout.
 */
package com.bralefen.detail.watch.live.biz

import android.util.Size
import android.view.View
import androidx.lifecycle.withResumed
import com.bralefen.detail.watch.live.biz.gradual.GradualFragment
import kotlinx.coroutines.flow.FlowCollector

internal class GradualSizeCollector(
    private val view: View,
    private val fragment: LiveBizFragment,
    private val containerId: Int
) : FlowCollector<Size> {
    override suspend fun emit(value: Size) {
        val gradualWidth = value.width
        val gradualHeight = value.height
        "gradualWidth:$gradualWidth,gradualHeight:$gradualHeight"

        // If the view has no layout params, both writes are skipped but requestLayout still runs.
        view.layoutParams?.width = value.width
        view.layoutParams?.height = value.height
        view.requestLayout()
        val gradualFragment = fragment.childFragmentManager.findFragmentById(containerId)
        if (gradualFragment is GradualFragment) {
            // Suspends until the child fragment is resumed, so emit does not return before
            // resetLayout has run.
            gradualFragment.lifecycle.withResumed {
                gradualFragment.resetLayout()
            }
        }
    }
}
