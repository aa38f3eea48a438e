/*
 * Reapplies the stored live layout when a snapshot arrives, but only in a proom, only when the
 * snapshot's token differs from the fragment's snapshot live id, and only when a layout state
 * exists.
 */
package com.bralefen.detail.watch.live.dyview

import com.bralefen.detail.watch.live.AudioWaveRoomSessionSnapshot
import kotlinx.coroutines.flow.FlowCollector

internal class ViewCreatedSnapshotCollector(
    private val fragment: DyViewFragment,
) : FlowCollector<AudioWaveRoomSessionSnapshot?> {
    override suspend fun emit(value: AudioWaveRoomSessionSnapshot?) {
        if (!fragment.isProom()) return
        if (value?.token == fragment.snapshotLiveId) return
        val state = fragment.liveLayoutState ?: return
        fragment.applyLiveLayout(state)
    }
}
