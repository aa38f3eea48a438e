package com.bralefen.detail.watch.live.dyview

import com.bralefen.detail.watch.live.AudioWaveRoomSessionSnapshot
import kotlinx.coroutines.flow.FlowCollector

internal class ViewCreatedSnapshotCollector(
    private val fragment: DyViewFragment,
) : FlowCollector<AudioWaveRoomSessionSnapshot> {
    /**
     * Applies only in a proom, and only when the snapshot token differs from the current live id.
     */
    override suspend fun emit(value: AudioWaveRoomSessionSnapshot) {
        if (!fragment.peekIsProom()) return
        if (value.token == fragment.peekSnapshotLiveId()) return
        // No stored layout state means there is nothing to apply.
        val state = fragment.peekLiveLayoutState() ?: return
        fragment.applyLiveLayout(state)
    }
}
