/*
 * Keeps the selected room and at most one session for it, both published as state flows. setLiveId
 * must name a room first, because acquireSession creates or returns a session only for the
 * currently selected, non-empty live id. A snapshot passed to setPendingSnapshot is reused once if
 * its room and account match.
 */
package com.bralefen.detail.watch.live

import com.engine.logfile.logMessage
import com.bralefen.proom.link.AudioWaveDecision
import java.util.UUID
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

class AudioWaveRoomSessionSlot {
    private val snapshotState = MutableStateFlow<AudioWaveRoomSessionSnapshot?>(null)
    val snapshotFlow: StateFlow<AudioWaveRoomSessionSnapshot?> = snapshotState.asStateFlow()

    /**
     * Starts with no room and generation 0, so acquireSession returns null until setLiveId names a
     * room.
     */
    private val selectionState = MutableStateFlow(AudioWaveRoomSelection(liveId = null, generation = 0L))
    val selectionFlow: StateFlow<AudioWaveRoomSelection> = selectionState.asStateFlow()

    private var pendingSnapshot: AudioWaveRoomSessionSnapshot? = null

    /**
     * Returns the session of the selected room: the current one, else a pending snapshot
     * for the same room and account, else a new session built from [decide].
     */
    fun acquireSession(
        liveId: String,
        account: String,
        decide: () -> AudioWaveDecision,
    ): AudioWaveRoomSessionSnapshot? {
        if (liveId.isEmpty() || liveId != selectionState.value.liveId) return null
        // An existing session for this room is returned as is, and neither the pending snapshot
        // nor decide is used.
        snapshotState.value?.takeIf { it.liveId == liveId }?.let { return it }
        val inheritedSnapshot = pendingSnapshot?.takeIf { snapshot ->
            snapshot.matches(liveId, account)
        }
        // The pending snapshot is consumed whether or not it matched.
        pendingSnapshot = null
        // decide runs only when nothing is inherited, and each new session gets a random UUID.
        val snapshot = inheritedSnapshot ?: decide().let { decision ->
            AudioWaveRoomSessionSnapshot(
                UUID.randomUUID().toString(),
                liveId,
                account,
                decision.enabled,
                decision.reason,
            )
        }
        snapshotState.value = snapshot
        logMessage(
            "SeatAudioWave",
            "event=session enabled=${snapshot.enabled} reason=${snapshot.reason} inherited=${inheritedSnapshot != null}",
        )
        return snapshot
    }

    fun setPendingSnapshot(snapshot: AudioWaveRoomSessionSnapshot?) {
        pendingSnapshot = snapshot
    }

    /** Switching rooms clears the current session and bumps the selection generation. */
    fun setLiveId(liveId: String?) {
        // A pending snapshot for another room is dropped, while null keeps it.
        if (liveId != null && pendingSnapshot?.liveId != liveId) pendingSnapshot = null
        // Reselecting the current room changes nothing. Otherwise, for example, generation 2
        // becomes 3 and the session goes to null.
        if (liveId != selectionState.value.liveId) {
            snapshotState.value = null
            selectionState.value = AudioWaveRoomSelection(
                liveId = liveId,
                generation = selectionState.value.generation + 1L,
            )
        }
    }
}
