/*
 * Coordinates KTV singing recognition by keeping one current state snapshot, a generation counter
 * and the last PCM input config, all guarded by a single lock, and forwarding changes to a
 * recognition sink. Each state change passes through the gate policy, and the sink gets
 * updateState, setVolume, reset or release depending on how eligibility and generation moved. PCM
 * frames are fed to the sink only when the gate is eligible and the frame's source and generation
 * match the active ones. The generation increases on cloud switch changes, gate key changes, input
 * format changes, resets, clears and releases, so frames stamped with an older generation are
 * dropped.
 */
package com.bralefen.live.hard.song

import androidx.compose.runtime.internal.StabilityInferred

@StabilityInferred(parameters = 0)
class KtvSingingRecognitionCoordinatorCore(
    private val sink: KtvRecognitionSink,
    private val cloudEnabledProvider: () -> Boolean,
    private val statusPublisher: (KtvRecognitionStateSnapshot) -> Unit = {},
    private val logger: (String) -> Unit = {},
    private val monotonicClockMs: () -> Long = { System.nanoTime() / 1_000_000L },
    private val staleFrameLogIntervalMs: Long = 2_000L,
) {
    // Every read and write of state, generation, lastInputConfig, gateResult and the drop-log
    // fields happens while holding this lock; updateState and logDroppedFrame assume the caller
    // already holds it.
    private val stateLock = Any()
    private var state = KtvRecognitionStateSnapshot()
    private var generation = 0L
    private var lastInputConfig: SongRecognitionInputConfig? = null
    // Starts as the gate result for a default snapshot; the getter takes the same lock, which is
    // reentrant, so reads from inside the locked blocks are fine.
    var gateResult: KtvRecognitionGateResult = KtvRecognitionGatePolicy.evaluate(state)
        private set
        get() = synchronized(stateLock) { field }
    private var lastDropReason: String? = null
    // Long.MIN_VALUE means no drop has been logged yet, so the first dropped frame is always
    // logged.
    private var lastDropLogMs: Long = Long.MIN_VALUE

    private fun updateState(
        snapshot: KtvRecognitionStateSnapshot,
        reason: String,
        forceKeepGeneration: Boolean = false,
        forceAdvanceGeneration: Boolean = false,
        logStateUpdate: Boolean = true,
    ): KtvRecognitionGateResult {
        val previousState = state
        // A change of the cloud switch always starts a new generation, even when the caller asks to keep it.
        val shouldAdvanceGeneration =
            when {
                forceAdvanceGeneration -> true
                previousState.cloudEnabled != snapshot.cloudEnabled -> true
                forceKeepGeneration -> false
                previousState.toGateKey() != snapshot.toGateKey() -> true
                else -> false
            }

        if (shouldAdvanceGeneration) {
            generation += 1L
            // Clearing the input config here means the first frame of the new generation only
            // records its format and never triggers a second generation bump.
            lastInputConfig = null
        }

        val updatedState = snapshot.withGeneration(generation)
        // Captured before gateResult is overwritten so the sink calls below can compare old and
        // new eligibility.
        val previousResult = gateResult
        val result = KtvRecognitionGatePolicy.evaluate(updatedState)
        state = updatedState
        gateResult = result
        statusPublisher(updatedState)

        if (result.eligible) {
            // Staying eligible within the same generation counts as a continuation, so at most the
            // volume is pushed; an eligible result under a new generation makes the sink take the
            // whole snapshot again.
            if (previousResult.eligible && previousResult.snapshot.generation == updatedState.generation) {
                if (previousState.playMusicVolume != updatedState.playMusicVolume) {
                    sink.setVolume(updatedState.playMusicVolume, reason)
                }
            } else {
                if (previousResult.eligible) {
                    // When the sink was already running under an old generation, it is reset
                    // before the new state is sent.
                    sink.reset("switchOrReset:$reason")
                }
                sink.updateState(updatedState, reason)
            }
        } else if (previousResult.eligible) {
            // Only a transition from eligible to ineligible resets the sink, with the reason
            // rendered as, for example, "ineligible:<lowercased reason name>:<caller reason>".
            sink.reset("ineligible:${result.ineligibleReason.name.lowercase()}:$reason")
        }

        if (logStateUpdate) {
            logger(
                "action=updateState,reason=$reason,eligible=${result.eligible}," +
                    "ineligibleReason=${result.ineligibleReason},source=${updatedState.source}," +
                    "scene=${updatedState.scene},generation=${updatedState.generation}," +
                    "songId=${updatedState.songId},trackIndex=${updatedState.trackIndex}," +
                    "isPlaying=${updatedState.isPlaying},playbackConfirmed=${updatedState.playbackConfirmed}," +
                    "trackConfirmed=${updatedState.trackConfirmed},headsetConnected=${updatedState.headsetConnected}," +
                    "cloudEnabled=${updatedState.cloudEnabled}",
            )
        }
        return result
    }

    fun generationOf(source: KtvRecognitionSource): Long {
        synchronized(stateLock) {
            // Returns -1 when the given source is not the active one, so a producer cannot stamp
            // frames for a source it does not own.
            return if (state.source == source) state.generation else -1L
        }
    }

    private fun logDroppedFrame(
        reason: String,
        frame: KtvRecognitionPcmFrame,
    ) {
        val now = monotonicClockMs()
        val sameReason = lastDropReason == reason
        val lastLogMs = lastDropLogMs
        // Repeats of the same reason are suppressed inside the interval: with 2000 ms, a log at
        // 1000 suppresses the same reason at 2500 but logs again at 3100; a different reason
        // string logs immediately.
        if (sameReason && lastLogMs != Long.MIN_VALUE && now - lastLogMs < staleFrameLogIntervalMs) {
            return
        }
        lastDropReason = reason
        lastDropLogMs = now
        logger(
            "action=dropPcm,reason=$reason,source=${frame.source},generation=${frame.generation}," +
                "size=${frame.size},samples=${frame.samples},channels=${frame.channels}," +
                "sampleRate=${frame.sampleRate},sampleFmt=${frame.sampleFmt}",
        )
    }

    fun processPcmFrame(frame: KtvRecognitionPcmFrame): Int {
        val routedFrame =
            synchronized(stateLock) {
                // The cloud switch is polled on every frame, and a change forces a new generation
                // without writing a state log line.
                val cloudEnabled = cloudEnabledProvider()
                if (cloudEnabled != state.cloudEnabled) {
                    updateState(
                        snapshot = state.copy(cloudEnabled = cloudEnabled),
                        reason = "pcmCloudRecheck",
                        forceAdvanceGeneration = true,
                        logStateUpdate = false,
                    )
                }
                val eligibilityResult = gateResult
                val activeState = eligibilityResult.snapshot

                if (!eligibilityResult.eligible) {
                    return@synchronized null
                }

                // Frames from another source or an older generation return 0 and never reach the
                // sink.
                if (frame.source != activeState.source || frame.generation != activeState.generation) {
                    logDroppedFrame(
                        reason =
                            "staleFrame:activeSource=${activeState.source},activeGeneration=${activeState.generation}," +
                                "frameSource=${frame.source},frameGeneration=${frame.generation}",
                        frame = frame,
                    )
                    return 0
                }

                val inputConfig = frame.toInputConfig()
                val previousInputConfig = lastInputConfig
                // A change in frame format within a generation advances the generation and
                // rebuilds the gate result; the routed frame is restamped with the new generation
                // before it reaches the sink.
                if (previousInputConfig != null && previousInputConfig != inputConfig) {
                    generation += 1L
                    state = state.withGeneration(generation)
                    gateResult = KtvRecognitionGatePolicy.evaluate(state)
                    lastInputConfig = inputConfig
                    frame.copy(generation = generation)
                } else {
                    lastInputConfig = inputConfig
                    frame
                }
            } ?: return 0

        // The sink is fed outside the lock, so slow recognition work does not block state updates.
        return sink.feedFrame(routedFrame)
    }

    fun releaseSource(
        source: KtvRecognitionSource,
        reason: String,
    ) {
        synchronized(stateLock) {
            val activeSource = state.source
            // Release goes ahead when the caller owns the source or no source is active; otherwise
            // it only logs and leaves everything unchanged.
            if (activeSource != source && activeSource != KtvRecognitionSource.NONE) {
                logger(
                    "action=releaseSourceSkip,reason=$reason,source=$source," +
                        "activeSource=$activeSource",
                )
                return@synchronized
            }
            generation += 1L
            // Replaces the whole snapshot with defaults under a new generation, and the sink is
            // released whether or not it was eligible before.
            state = KtvRecognitionStateSnapshot(generation = generation)
            gateResult = KtvRecognitionGatePolicy.evaluate(state)
            statusPublisher(state)
            lastInputConfig = null
            sink.release("source=$source:$reason")
            logger("action=releaseSource,reason=$reason,source=$source,generation=$generation")
        }
    }

    fun resetSource(
        source: KtvRecognitionSource,
        reason: String,
    ): KtvRecognitionGateResult {
        synchronized(stateLock) {
            if (state.source != source) {
                return gateResult
            }
            val previousResult = gateResult
            // The generation always advances here, even when nothing else in the state changed, so
            // frames already in flight for this source become stale.
            generation += 1L
            lastInputConfig = null
            val updatedState =
                state
                    .copy(cloudEnabled = cloudEnabledProvider())
                    .withGeneration(generation)
            state = updatedState
            gateResult = KtvRecognitionGatePolicy.evaluate(state)
            statusPublisher(state)
            if (gateResult.eligible) {
                // Unlike updateState, an eligible result after a reset sends the new snapshot
                // without resetting the sink first.
                sink.updateState(gateResult.snapshot, "resetSource:$reason")
            } else if (previousResult.eligible) {
                sink.reset("resetSourceIneligible:${gateResult.ineligibleReason.name.lowercase()}:$reason")
            }
            logger(
                "action=resetSource,reason=$reason,eligible=${gateResult.eligible}," +
                    "ineligibleReason=${gateResult.ineligibleReason},source=${state.source}," +
                    "scene=${state.scene},generation=${state.generation}",
            )
            return gateResult
        }
    }

    fun clearSource(
        source: KtvRecognitionSource,
        reason: String,
    ): KtvRecognitionGateResult {
        synchronized(stateLock) {
            if (state.source != source) {
                return gateResult
            }
            // Keeps the remaining fields, such as songId and volume, while marking nothing as
            // playing or confirmed.
            val clearedState =
                state.copy(
                    source = KtvRecognitionSource.NONE,
                    scene = KtvRecognitionScene.NONE,
                    isPlaying = false,
                    playbackConfirmed = false,
                    trackConfirmed = false,
                    cloudEnabled = cloudEnabledProvider(),
                )
            return updateState(
                snapshot = clearedState,
                reason = reason,
                forceAdvanceGeneration = true,
            )
        }
    }

    /**
     * 应用完整状态快照；自动判断是否需要 reset。
     */
    fun applySnapshot(
        snapshot: KtvRecognitionStateSnapshot,
        reason: String,
    ): KtvRecognitionGateResult {
        synchronized(stateLock) {
            // The live cloud switch replaces whatever cloudEnabled the caller put in the snapshot,
            // and the volume is clamped before the gate sees it.
            val cloudEnabled = cloudEnabledProvider()
            return updateState(
                snapshot =
                    snapshot.copy(
                        playMusicVolume = clampVolume(snapshot.playMusicVolume),
                        cloudEnabled = cloudEnabled,
                    ),
                reason = reason,
            )
        }
    }

    fun updateSourceVolume(
        source: KtvRecognitionSource,
        volume: Float,
        reason: String,
    ): KtvRecognitionGateResult {
        synchronized(stateLock) {
            if (state.source != source) {
                return gateResult
            }
            val cloudEnabled = cloudEnabledProvider()
            // forceKeepGeneration lets a volume change alone reach the sink as setVolume, but a
            // cloud switch change observed here still starts a new generation.
            return updateState(
                snapshot =
                    state.copy(
                        playMusicVolume = clampVolume(volume),
                        cloudEnabled = cloudEnabled,
                    ),
                reason = reason,
                forceKeepGeneration = true,
            )
        }
    }

    private fun clampVolume(volume: Float): Float =
        if (volume.isNaN() || volume.isInfinite()) {
            // NaN or infinite volumes become 0.6; finite values are clamped, so 1.4 becomes 1.0
            // and -0.2 becomes 0.0.
            0.6f
        } else {
            volume.coerceIn(0f, 1f)
        }
}
