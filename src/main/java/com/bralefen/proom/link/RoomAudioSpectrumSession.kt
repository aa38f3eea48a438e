/*
 * Enables the spectrum feed only while four conditions hold: declared, in a room, engine ready and
 * not closed. It pushes that combined state both to the engine capability and to every registered
 * sink. Entering a new room, leaving, or swapping the engine advances the epoch, invalidates the
 * capability, cancels the pending configure job and marks sinks ineligible before apply()
 * recomputes. Frames come through one subscription per capability, and onFrame checks every
 * condition again before fanning out. Configure calls run as coroutines on a main-dispatcher scope
 * that close() shuts down after a final disable.
 */
package com.bralefen.proom.link

import com.engine.logfile.logMessage
import com.bralefen.dylayout.AudioWaveDiagnostics
import com.bralefen.rtc.IRtcEngine
import com.bralefen.rtc.spectrum.RtcAudioSpectrumCapability
import com.bralefen.rtc.spectrum.SpectrumApplyState
import com.bralefen.rtc.spectrum.SpectrumFrame
import com.bralefen.rtc.spectrum.SpectrumRequest
import com.bralefen.rtc.spectrum.SpectrumSubscription
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch

/**
 * Owns the audio spectrum subscription of a room and configures the engine's
 * [RtcAudioSpectrumCapability] directly, fanning frames out to the registered sinks.
 *
 * [epoch] is a local counter bumped on every room or engine change; frames from older
 * epochs are dropped, so none are emitted after [leaveRoom].
 */
class RoomAudioSpectrumSession {
    private val diagnostics = AudioWaveDiagnostics("session")
    private val supervisor = SupervisorJob()
    private val scope = CoroutineScope(supervisor + Dispatchers.Main.immediate)
    /**
     * Sink is a data class, so two subscriptions built from the same two lambda instances are
     * equal and share one entry, and removing either one removes it.
     */
    private val sinks = LinkedHashSet<Sink>()
    private var capability: RtcAudioSpectrumCapability? = null
    private var subscription: SpectrumSubscription? = null
    private var job: Job? = null
    private var epoch = 0L
    private var roomId = ""
    private var declared = false
    private var inRoom = false
    private var engineReady = false
    private var closed = false
    /**
     * Only the first failure is logged; an APPLIED result for the current epoch clears this so a
     * later failure is logged again.
     */
    private var failureLogged = false

    private data class Sink(
        val frame: (SpectrumFrame) -> Unit,
        val eligibility: (Boolean) -> Unit
    )

    private fun onFrame(cap: RtcAudioSpectrumCapability, frame: SpectrumFrame) {
        /**
         * The identity check drops frames still arriving from the subscription of a capability
         * that has since been replaced.
         */
        if (closed || !declared || !inRoom || !engineReady || capability !== cap || frame.roomEpoch != epoch) return
        diagnostics.logThrottled("dispatch") { describeFrame(frame) }
        /**
         * The sinks are iterated over a copy so a sink may unsubscribe or subscribe from inside
         * its own callback.
         */
        sinks.toList().forEach { it.frame(frame) }
    }

    private fun describeFrame(frame: SpectrumFrame): String {
        val peak = frame.bands.maxOrNull()
        return "epoch=$epoch sinks=${sinks.size} uidTag=" +
            "${Integer.toHexString(frame.uid.hashCode())} bands=${frame.bands.size} peak=$peak"
    }

    private fun apply() {
        val enabled = declared && inRoom && engineReady && !closed
        diagnostics.logIfChanged(
            "apply",
            "enabled=$enabled declared=$declared inRoom=$inRoom engineReady=$engineReady" +
                " capability=${capability != null} sinks=${sinks.size} epoch=$epoch"
        )
        if (!enabled) capability?.invalidate()
        sinks.toList().forEach { it.eligibility(enabled) }
        // Without a capability, sinks are still told their eligibility, but nothing is configured.
        val cap = capability ?: return
        val expectedEpoch = epoch // evaluate inputs before the coroutine exists
        // Only the latest configure call stays live, so a slower earlier call cannot report over a
        // newer one.
        job?.cancel()
        job = scope.launch {
            try {
                val result = cap.configure(
                    SpectrumRequest(
                        enabled = enabled,
                        intervalMs = if (enabled) 100 else 0,
                        roomEpoch = expectedEpoch
                    )
                )
                diagnostics.logIfChanged(
                    "result",
                    "epoch=$expectedEpoch state=${result.state} active=${result.acceptingFrames}" +
                        " stage=${result.failedStage} code=${result.sdkCode}"
                )
                // A result counts only if nothing moved meanwhile: a request sent at epoch 3, then
                // enterRoom to another room (epoch 4), has its late FAILED result ignored.
                if (!closed && capability === cap && expectedEpoch == epoch && result.state == SpectrumApplyState.FAILED) {
                    if (!failureLogged) {
                        failureLogged = true
                        logMessage("SeatAudioWave", "spectrum stage=${result.failedStage} code=${result.sdkCode}")
                    }
                } else if (!closed && capability === cap && expectedEpoch == epoch && result.state == SpectrumApplyState.APPLIED) {
                    failureLogged = false
                }
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                if (!failureLogged) {
                    failureLogged = true
                    logMessage("SeatAudioWave", "spectrum failure=${e::class.java.simpleName}")
                }
            }
        }
    }

    private fun advanceEpoch() {
        epoch += 1L
        capability?.invalidate(); job?.cancel(); job = null
        sinks.toList().forEach { it.eligibility(false) }
    }

    fun enterRoom(roomId: String) {
        if (closed) return
        // Re-entering the same room while already in it keeps the epoch and engine readiness. A
        // different room, or entry after leaving, starts a new epoch and waits for onEngineReady
        // again.
        if (roomId != this.roomId || !inRoom) {
            advanceEpoch()
            this.roomId = roomId
            engineReady = false
        }
        inRoom = true
        apply()
    }

    fun leaveRoom() {
        if (closed) return
        // Flags are cleared before apply() so that it computes enabled as false and invalidates
        // the capability.
        inRoom = false; engineReady = false; roomId = ""
        advanceEpoch()
        apply()
    }

    fun onEngineReady(engine: IRtcEngine?, joinedRoom: String? = null) {
        diagnostics.logIfChanged(
            "ready",
            "closed=$closed inRoom=$inRoom roomMatch=${joinedRoom.isNullOrEmpty() || joinedRoom == roomId}" +
                " engine=${engine?.javaClass?.simpleName} epoch=$epoch"
        )
        // Since && binds tighter than ||, a null or empty joinedRoom is accepted for any room,
        // while a non-empty one must equal roomId.
        if (closed || !inRoom || !joinedRoom.isNullOrEmpty() && joinedRoom != roomId) return
        engineReady = true
        // An engine that does not implement the capability yields null, which detaches the current
        // capability.
        val newCap = engine as? RtcAudioSpectrumCapability
        val old = capability
        // Passing the same engine again keeps the existing subscription and only reapplies the
        // state.
        if (newCap !== old) {
            advanceEpoch()
            subscription?.cancel(); subscription = null
            capability = newCap
            // The old capability is disabled in the background, tagged with the already advanced
            // epoch.
            if (old != null) scope.launch {
                try {
                    old.configure(SpectrumRequest(enabled = false, intervalMs = 0, roomEpoch = epoch))
                } catch (e: CancellationException) {
                    throw e
                } catch (e: Exception) {
                    logMessage("SeatAudioWave", "spectrum disable failure=${e::class.java.simpleName}")
                }
            }
            // The callback binds newCap so onFrame can reject its frames once another capability
            // takes over.
            if (newCap != null) subscription = newCap.subscribe { onFrame(newCap, it) }
        }
        apply()
    }

    fun setDeclared(value: Boolean) {
        if (closed) return
        declared = value
        apply()
    }

    fun subscribe(
        onFrame: (SpectrumFrame) -> Unit,
        onEligibility: (Boolean) -> Unit
    ): SpectrumSubscription {
        val sink = Sink(onFrame, onEligibility)
        if (!closed) {
            sinks.add(sink)
            // A new sink learns the current eligibility at once. After close it is not added, and
            // its returned subscription's cancel has nothing to remove.
            onEligibility(declared && inRoom && engineReady)
        }
        return SpectrumSubscription { sinks.remove(sink) }
    }

    /** Releases the capability, subscription and sinks; the session is not usable afterwards. */
    fun close() {
        if (closed) return
        // leaveRoom must run before closed is set, because it returns early once the session is
        // closed.
        leaveRoom()
        closed = true
        val cap = capability; capability = null
        subscription?.cancel(); subscription = null
        sinks.clear(); job?.cancel()
        // The supervisor is cancelled in finally, so the scope is shut down whether the final
        // disable succeeds, throws, or is skipped because there is no capability.
        scope.launch {
            try {
                if (cap != null) cap.configure(SpectrumRequest(enabled = false, intervalMs = 0, roomEpoch = epoch))
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                logMessage("SeatAudioWave", "spectrum disable failure=${e::class.java.simpleName}")
            } finally {
                supervisor.cancel()
            }
        }
    }
}
