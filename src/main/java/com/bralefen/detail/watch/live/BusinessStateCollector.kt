/*
 * Reacts to each business state by fading a view, starting or cancelling a room-sync scope,
 * updating in-room timing, and adding or removing child fragments.
 */
package com.bralefen.detail.watch.live

import android.view.View
import com.engine.logfile.logMessage
import com.bralefen.R
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.flow.FlowCollector

internal class BusinessStateCollector(
    private val fragment: LiveWatchContainerFragment,
    private val job: Job?
) : FlowCollector<BusinessState> {
    override suspend fun emit(value: BusinessState) {
        // The view is fully transparent for every state except NORMAL.
        fragment.view?.findViewById<View>(R.id.kh)?.alpha = if (value != BusinessState.NORMAL) 0f else 1f
        // The null check on fragment.scope starts sync only once, so repeated PRE or NORMAL states
        // reuse the running scope.
        if (value.isPreOrNormal() && fragment.scope == null) {
            logMessage("LiveWatchContainer", "hasBusiness,start sync")
            // SupervisorJob(job) makes the sync scope a child of the launcher's job: cancelling
            // the launcher also cancels sync, while one failing sync child leaves its siblings
            // running.
            val internalScope = CoroutineScope(SupervisorJob(job) + Dispatchers.Main)
            fragment.observeRoomSync(internalScope, with(fragment) { internalScope.prepareRoomSync() }.getSyncStates(), fragment.isProom())
            fragment.scope = internalScope
        } else if (!value.isPreOrNormal()) {
            fragment.scope?.cancel()
            fragment.scope = null
        }
        val roomSync = fragment.roomSync
        if (value.isNormal()) {
            roomSync?.markInRoomTime()
        } else {
            roomSync?.resetInRoomTime()
        }
        // For example, a change from NORMAL to NOT_READY removes the biz and bottom-touch
        // fragments that NORMAL added.
        when (value) {
            BusinessState.PRE -> fragment.addWatchPreFragment()
            BusinessState.NORMAL -> {
                fragment.addBizFragment()
                fragment.addBottomTouchFragment()
            }
            BusinessState.NOT_READY -> {
                fragment.removeLiveBizFragment()
                fragment.removeBottomTouchFragment()
            }
        }
    }
}
