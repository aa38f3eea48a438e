/*
 * Switches between the live indicator view and the avatar for each non-null living value; null
 * emissions leave both views unchanged.
 */
package com.bralefen.detail.watch.dynamic

import android.view.View
import kotlinx.coroutines.flow.FlowCollector

internal class LivingStateCollector(
    private val fragment: NewDynamicDetailFragment
) : FlowCollector<Long?> {
    override suspend fun emit(value: Long?) {

        // message is built but not logged
        StringBuilder().append("livingState: ").append(value)

        if (value == null) {
            return
        }

        // Any nonzero value counts as live, including negatives. For example, 5L shows
        // viewIdLivePower and hides the avatar, while 0L does the reverse.
        if (value != 0L) {
            fragment.viewIdLivePower?.visibility = View.VISIBLE
            fragment.avatarView?.visibility = View.GONE
        } else {
            fragment.viewIdLivePower?.visibility = View.GONE
            fragment.avatarView?.visibility = View.VISIBLE
        }

    }
}
