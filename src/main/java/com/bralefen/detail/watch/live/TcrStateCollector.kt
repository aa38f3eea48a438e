/*
 * Calls the fragment's resetTcr only when the cloud-game state goes from true to false, keeping
 * the previous value in a shared BooleanRef.
 */
package com.bralefen.detail.watch.live

import kotlinx.coroutines.flow.FlowCollector
import kotlin.jvm.internal.Ref

class TcrStateCollector(
    private val lastState: Ref.BooleanRef,
    private val fragment: LiveWatchContainerFragment
) : FlowCollector<Boolean> {

    override suspend fun emit(value: Boolean) {
        onCloudGameState(value)
    }

    private fun onCloudGameState(isCloudGame: Boolean) {
        if (lastState.element && !isCloudGame) {
            fragment.resetTcr()
        }
        // Stored after the check, so repeated false values do not reset again.
        lastState.element = isCloudGame
    }
}
