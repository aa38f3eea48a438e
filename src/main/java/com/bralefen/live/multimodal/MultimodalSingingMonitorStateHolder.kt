/*
 * Holds the monitor snapshot and checks detector results and reports against it. updateState and
 * updateReady move the snapshot; issueToken gives out a sequenced token only while it is started,
 * unreleased, in state 2 and on the result's generation, and applyReport attaches that token's
 * report if those checks still pass. Once released, only reset changes it.
 */
package com.bralefen.live.multimodal

import com.bralefen.video_render.detector.MultimodalSingingResultSnapshot

class MultimodalSingingMonitorStateHolder(
    launchArgs: MultimodalSingingLaunchArgs
) {
    data class ResultToken(
        val sequence: Long,
        val generation: Long
    )

    /**
     * Never cleared, not even by reset, so later tokens always carry larger sequences.
     */
    private var tokenSequence = 0L

    // Sequence of the newest token whose report was applied
    private var lastGeneration = 0L

    /**
     * Writers hold the lock and swap in whole copies, so readers can read this without locking.
     */
    @Volatile
    var snapshot: MultimodalSingingMonitorSnapshot = MultimodalSingingMonitorSnapshot.create(launchArgs)
        private set

    @Synchronized
    fun updateReady(ready: Boolean, reason: String) {
        if (snapshot.released) {
            return
        }
        snapshot = snapshot.copy(
            modelReady = ready,
            launchReason = if (ready) snapshot.launchReason else reason
        )
    }

    @Synchronized
    fun reset() {
        lastGeneration = 0L
        snapshot = snapshot.copy(
            started = false,
            released = true,
            state = 0,
            errorCode = 0,
            generation = null,
            lastResult = null,
            lastReport = null
        )
    }

    @Synchronized
    fun issueToken(
        result: MultimodalSingingResultSnapshot,
        window: ActiveSingingMetricsWindow
    ): ResultToken? {
        val current = snapshot
        if (
            current.released ||
            !current.started ||
            current.state != 2 ||
            current.generation != result.generation
        ) {
            return null
        }
        tokenSequence += 1
        // The token keeps the result's generation so applyReport can reject it after a generation
        // change.
        val token = ResultToken(tokenSequence, result.generation)
        snapshot = current.copy(
            lastResult = MultimodalSingingMonitorResultSnapshot(
                generation = result.generation,
                sdkGeneration = result.sdkGeneration,
                summaryState = result.summaryState,
                hasProbability = result.hasProbability,
                probability = result.probability,
                finalState = result.finalState,
                audioDeviceFlags = window.audioDeviceFlags
            )
        )
        return token
    }

    @Synchronized
    fun applyReport(token: ResultToken, result: ActiveSingingMetricsResult) {
        val current = snapshot
        if (!current.released &&
            current.state == 2 &&
            current.generation == token.generation &&
            token.sequence >= lastGeneration
        ) {
            lastGeneration = token.sequence
            snapshot = current.copy(lastReport = result.toReportSnapshot())
        }
    }

    @Synchronized
    fun markReleased() {
        if (snapshot.released) {
            return
        }
        snapshot = snapshot.copy(started = true)
    }

    @Synchronized
    fun updateState(state: Int, errorCode: Int, generation: Long) {
        val current = snapshot
        if (current.released) {
            return
        }
        // Staying in state 2 on the same generation keeps the claimed result and report; any other
        // change clears them and resets the applied-sequence marker to 0.
        val preserveClaimed = state == 2 &&
            current.state == 2 &&
            current.generation == generation
        if (!preserveClaimed) {
            lastGeneration = 0L
        }
        snapshot = current.copy(
            state = state,
            errorCode = errorCode,
            generation = generation,
            lastResult = if (preserveClaimed) current.lastResult else null,
            lastReport = if (preserveClaimed) current.lastReport else null
        )
    }
}
