package com.bralefen.detail.watch.dynamic

import android.view.View
import kotlinx.coroutines.flow.FlowCollector

/**
 * Hides the follow icon when followed is true and shows it when false; null emissions return early
 * and keep its current visibility.
 */
internal class FollowStateCollector(
    private val fragment: NewDynamicDetailFragment
) : FlowCollector<Boolean?> {
    override suspend fun emit(value: Boolean?) {

        // message is built but not logged
        StringBuilder().append("followState: ").append(value)

        if (value == null) {
            return
        }

        // For example, true sets GONE and false sets VISIBLE.
        fragment.followIcon?.visibility = if (value) {
            View.GONE
        } else {
            View.VISIBLE
        }
    }
}
