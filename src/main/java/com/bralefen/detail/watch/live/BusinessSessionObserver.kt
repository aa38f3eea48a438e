/*
 * Finds the nearest AudioWaveRoomSessionOwner and hands it the room's relateId with a boolean flow
 * built from the view model's business state.
 */
package com.bralefen.detail.watch.live

import androidx.fragment.app.Fragment
import kotlinx.coroutines.CoroutineScope

internal class BusinessSessionObserver(
    private val fragment: LiveWatchContainerFragment
) {
    suspend fun run(scope: CoroutineScope) {
        var parent: Fragment? = fragment.parentFragment
        // Walks up the parent-fragment chain until it reaches an owner or runs out of parents.
        while (parent != null && parent !is AudioWaveRoomSessionOwner) {
            parent = parent.parentFragment
        }
        var sessionOwner = parent as? AudioWaveRoomSessionOwner
        // When no ancestor fragment qualifies, the hosting activity is tried next; if neither is
        // an owner, no session is observed.
        if (sessionOwner == null) {
            sessionOwner = fragment.activity as? AudioWaveRoomSessionOwner
        }
        if (sessionOwner != null) {
            sessionOwner.observeAudioWaveSession(fragment.liveWatch.relateId, BusinessProomFlow(fragment.liveWatchViewModel.businessState, fragment))
        }
    }
}
