/*
 * Shows or hides the guard pendant container based on a boolean flow.
 */
package com.bralefen.detail.watch.live.biz

import android.view.View
import kotlinx.coroutines.flow.FlowCollector

internal class GuardPendantCollector(
    private val fragment: LiveBizFragment
): FlowCollector<Boolean> {

    override suspend fun emit(value: Boolean) {
        updatePendantVisibility(value)
    }

    private fun updatePendantVisibility(needSubscrib: Boolean) {
        // True hides the container and false shows it. When fragmentContainer2 is null, the safe
        // call skips the update.
        fragment.fragmentContainer2?.visibility = if (needSubscrib) View.GONE else View.VISIBLE
    }

}
