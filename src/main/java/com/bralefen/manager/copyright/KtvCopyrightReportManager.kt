package com.bralefen.manager.copyright

import com.engine.logfile.logMessage
import com.bralefen.apmlibrary.ReportManager
import com.bralefen.manager.PreferenceManagerLite
import com.bralefen.network.req.PlayerSongRequest
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlin.jvm.JvmStatic
import org.json.JSONArray
import org.json.JSONObject
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

// Escapes only backslashes and double quotes for embedding in a JSON string literal.
internal fun escapeJson(input: String): String {
    // Backslashes are doubled first. For input a"b this gives a\"b, while escaping quotes first
    // would give a\\"b, where the doubled backslash leaves the quote unescaped.
    return input
        .replace("\\", "\\\\")
        .replace("\"", "\\\"")
}

// Falls back to scene|song|timestamp when no session id is set.
fun CopyrightReportPayload.buildReportKey(): String {
    // Example: sessionId s1 with finishReason EXIT gives s1|EXIT. With an empty sessionId, scene
    // 7, song 42 and timestamp t give 7|42|t|EXIT. One session thus gets one key per finish
    // reason, and this key ties pendingReports entries to deliveryGate states.
    val stableSessionKey = if (sessionId.isNotEmpty()) sessionId else "${sceneId}|${songId}|${timestamp}"
    return "${stableSessionKey}|${finishReason}"
}

/**
 * As a Kotlin object, init runs once before first use, so persisted state is loaded before any
 * public call is served.
 */
object KtvCopyrightReportManager {
    private const val TAG = "KtvCopyrightReport"
    /**
     * Preference keys for the persisted active state, the pending payload list and the
     * delivery-state map. Each holds a JSON string and is removed rather than written empty.
     */
    private const val KEY_ACTIVE_STATE = "ktv_copyright_active_state"
    private const val KEY_PENDING_REPORTS = "ktv_copyright_pending_report"
    private const val KEY_DELIVERY_STATES = "ktv_copyright_delivery_states"
    /**
     * SupervisorJob keeps one failed report coroutine from cancelling the others; all direct
     * reporting launched here runs on Dispatchers.IO.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)

    @Volatile
    private var activeState: ActiveState? = null
    /**
     * Finished payloads not yet confirmed as delivered. upsertPendingReport keeps one entry per
     * report key, and every change is written through savePendingReports.
     */
    private val pendingReports = mutableListOf<CopyrightReportPayload>()
    /**
     * Delivery state per report key (NONE, CONTROL_REQUEST_IN_FLIGHT, DIRECT_REPORT_IN_FLIGHT or
     * REPORTED). It is saved after each acquire, release or reported mark made here.
     */
    private val deliveryGate = CopyrightReportDeliveryGate()

    init {
        restoreState()
    }

    /**
     * Starts or refreshes tracking of a song. It must come before playback events, because every
     * other event handler drops its event while activeState is null.
     */
    @Synchronized
    fun updateSongMeta(meta: CopyrightSongMeta?) {
        // Null meta, or an empty songId, sceneId or terminalId, leaves the current state
        // untouched; only the skip is traced and logged.
        val normalizedMeta =
            if (meta == null || meta.songId.isEmpty() || meta.sceneId.isEmpty() || meta.terminalId.isEmpty()) {
                traceState(
                    "updateSongMetaSkipped",
                    "reason=invalidMeta,songId=${meta?.songId.orEmpty()},sceneId=${meta?.sceneId.orEmpty()}"
                )
                logMessage(
                    TAG,
                    "action=updateSongMeta,skipped,reason=invalidMeta,songId=${meta?.songId.orEmpty()},sceneId=${meta?.sceneId.orEmpty()},terminalId=${meta?.terminalId.orEmpty()}"
                )
                return
            } else {
                // mediaType 1 stays 1 and any other value becomes 0. An audioTrackCount of 0 or
                // less becomes 2, and a negative requested start becomes 0.
                meta.copy(
                    fileType = meta.fileType.ifEmpty { "" },
                    mediaType = meta.mediaType.toMediaType(),
                    audioTrackCount = meta.audioTrackCount.defaultAudioTrackCount(),
                    requestedStartPositionMs = meta.requestedStartPositionMs.coerceAtLeast(0L),
                )
            }
        val currentState = activeState
        // Example: the same songId, sceneId and sessionId with a new terminalId keeps the
        // accumulated progress and swaps only meta. A different sessionId for the same song starts
        // a fresh ActiveState, dropping the old progress without building a payload.
        activeState = if (
            currentState == null ||
            currentState.meta.songId != normalizedMeta.songId ||
            currentState.meta.sceneId != normalizedMeta.sceneId ||
            currentState.meta.sessionId != normalizedMeta.sessionId
        ) {
            ActiveState(meta = normalizedMeta)
        } else {
            currentState.copy(meta = normalizedMeta)
        }
        saveActiveState()
        logMessage(
            TAG,
            "action=updateSongMeta,success,songId=${normalizedMeta.songId},sessionId=${normalizedMeta.sessionId},sceneId=${normalizedMeta.sceneId},terminalId=${normalizedMeta.terminalId},mediaType=${normalizedMeta.mediaType},fileType=${normalizedMeta.fileType},requestedStartPositionMs=${normalizedMeta.requestedStartPositionMs}"
        )
        traceState(
            "updateSongMeta",
            "songId=${normalizedMeta.songId},sceneId=${normalizedMeta.sceneId},mediaType=${normalizedMeta.mediaType},fileType=${normalizedMeta.fileType}"
        )
    }

    /**
     * Records a dispatched start for the tracked song. The position is stored as
     * pendingStartPositionMs, which resumePlayback later uses as the open segment's start.
     */
    @Synchronized
    fun onStartDispatched(
        host: Int,
        songId: String,
        startPos: Long,
        shouldPlay: Boolean
    ) {
        val state = activeState ?: run {
            logMessage(
                TAG,
                "action=onStartDispatched,skipped,reason=noActiveState,eventSongId=$songId,host=${host.toTrackerHost().name},startPos=${startPos.coerceAtLeast(0L)},shouldPlay=$shouldPlay"
            )
            return
        }
        if (!isSameSong(state, songId)) {
            traceState(
                "onStartDispatchedSkipped",
                "reason=songMismatch,eventSongId=$songId,currentSongId=${state.meta.songId},startPos=$startPos"
            )
            logMessage(
                TAG,
                "action=onStartDispatched,skipped,reason=songMismatch,eventSongId=$songId,currentSongId=${state.meta.songId},host=${host.toTrackerHost().name},startPos=${startPos.coerceAtLeast(0L)},shouldPlay=$shouldPlay"
            )
            return
        }
        // With shouldPlay false, the state first passes through settlePlaybackTime and isPlaying
        // is forced false. With shouldPlay true, the playing flag and any open segment are left as
        // they were. Negative positions become 0 in both cases.
        activeState = (if (shouldPlay) state else settlePlaybackTime(state)).copy(
            pendingStartPositionMs = startPos.coerceAtLeast(0L),
            lastKnownPositionMs = startPos.coerceAtLeast(0L),
            isPlaying = if (shouldPlay) state.isPlaying else false,
            currentHost = host.toTrackerHost(),
        )
        saveActiveState()
        logMessage(
            TAG,
            "action=onStartDispatched,success,songId=$songId,host=${host.toTrackerHost().name},startPos=${startPos.coerceAtLeast(0L)},shouldPlay=$shouldPlay"
        )
        traceState(
            "onStartDispatched",
            "songId=$songId,host=${host.toTrackerHost().name},startPos=${startPos.coerceAtLeast(0L)},shouldPlay=$shouldPlay"
        )
    }

    /**
     * Moves only lastKnownPositionMs and the host; accumulated time is not touched. Negative
     * positions are stored as 0, and the state is persisted on every call.
     */
    @Synchronized
    fun onMusicProgressChanged(host: Int, songId: String, positionMs: Long) {
        val state = activeState ?: return
        if (!isSameSong(state, songId)) {
            traceState(
                "onMusicProgressChangedSkipped",
                "reason=songMismatch,eventSongId=$songId,currentSongId=${state.meta.songId}"
            )
            return
        }
        val nextState = state.copy(
            lastKnownPositionMs = positionMs.coerceAtLeast(0L),
            currentHost = host.toTrackerHost(),
        )
        activeState = nextState
        saveActiveState()
    }

    @Synchronized
    fun onSeek(positionMs: Long) {
        val state = activeState ?: return
        activeState = applySnapshot(
            snapshot = CopyrightReportCalculator.withPosition(toSessionSnapshot(state), positionMs),
            source = state,
        )
        saveActiveState()
        traceState("onSeek", "songId=${state.meta.songId},positionMs=$positionMs")
    }

    /**
     * Records the host without a song check. The host is persisted but is not part of the snapshot
     * or the payload.
     */
    @Synchronized
    fun onHostChanged(host: Int) {
        val state = activeState ?: return
        val nextState = state.copy(currentHost = host.toTrackerHost())
        activeState = nextState
        saveActiveState()
    }

    /**
     * Stores the track choice for the tracked song only; events for another songId are traced and
     * dropped.
     */
    @Synchronized
    fun onAudioTrackChanged(songId: String, trackIndex: Int, audioTrackCount: Int) {
        val state = activeState ?: return
        if (!isSameSong(state, songId)) {
            traceState(
                "onAudioTrackChangedSkipped",
                "reason=songMismatch,eventSongId=$songId,currentSongId=${state.meta.songId}"
            )
            return
        }
        // mediaType is derived from the track index rather than copied: index 0 stores 1 and any
        // other index stores 0. Example: trackIndex 1 with audioTrackCount 0 stores mediaType 0
        // and audioTrackCount 2.
        val nextState = state.copy(
            meta = state.meta.copy(
                mediaType = trackIndex.toggleTrackIndex(),
                audioTrackCount = audioTrackCount.defaultAudioTrackCount(),
            ),
        )
        activeState = nextState
        saveActiveState()
        logMessage(
            TAG,
            "action=onAudioTrackChanged,songId=$songId,trackIndex=$trackIndex,inputAudioTrackCount=$audioTrackCount,storedMediaType=${nextState.meta.mediaType},storedAudioTrackCount=${nextState.meta.audioTrackCount}"
        )
    }

    /**
     * Applies a player state code to the tracked song after updating its host; error is only
     * logged.
     */
    @Synchronized
    fun onMusicStateChanged(host: Int, songId: String, state: Int, error: Int) {
        val currentState = activeState ?: run {
            logMessage(
                TAG,
                "action=onMusicStateChanged,skipped,reason=noActiveState,eventSongId=$songId,host=${host.toTrackerHost().name},state=$state,error=$error"
            )
            return
        }
        if (!isSameSong(currentState, songId)) {
            traceState(
                "onMusicStateChangedSkipped",
                "reason=songMismatch,eventSongId=$songId,currentSongId=${currentState.meta.songId},state=$state,error=$error"
            )
            logMessage(
                TAG,
                "action=onMusicStateChanged,skipped,reason=songMismatch,eventSongId=$songId,currentSongId=${currentState.meta.songId},host=${host.toTrackerHost().name},state=$state,error=$error"
            )
            return
        }
        var nextState = currentState.copy(currentHost = host.toTrackerHost())
        // Codes -1, 2, 3 and 5 pass the state through settlePlaybackTime, and code 4 calls
        // resumePlayback, which does nothing if already playing. Any other code changes only the
        // host.
        when (state) {
            -1, 2, 3 -> {
                nextState = settlePlaybackTime(nextState)
            }

            4 -> {
                nextState = resumePlayback(nextState)
            }

            5 -> {
                nextState = settlePlaybackTime(nextState)
            }
        }
        activeState = nextState
        saveActiveState()
        logMessage(
            TAG,
            "action=onMusicStateChanged,success,songId=$songId,host=${host.toTrackerHost().name},state=$state,error=$error,isPlaying=${activeState?.isPlaying},lastKnownPositionMs=${activeState?.lastKnownPositionMs},accumulatedPlayDurationMs=${activeState?.accumulatedPlayDurationMs}"
        )
    }

    /**
     * Finishes the tracked song, or takes a pending payload, for a caller that sends it itself. It
     * returns null when there is nothing to report or deliveryGate refuses the key. Otherwise the
     * key is marked CONTROL_REQUEST_IN_FLIGHT and must be answered with markControlReportSucceeded
     * or markControlReportFailed.
     */
    @Synchronized
    fun buildReportSongJsonIfNeeded(
        reason: CopyrightFinishReason,
        expectedSongId: String?,
    ): CopyrightControlReport? {
        // The second lookup covers a null expectedSongId whose active song yields nothing, such as
        // a zero duration; it then falls back to the first pending payload of any song.
        val report = finishIfNeeded(reason, expectedSongId) ?: findPendingReport(expectedSongId) ?: return null
        val reportKey = report.buildReportKey()
        if (!tryAcquireDelivery(
                report = report,
                targetState = CopyrightReportDeliveryState.CONTROL_REQUEST_IN_FLIGHT,
                action = "buildReportSongJsonIfNeeded"
            )
        ) {
            return null
        }
        // The payload stays in pendingReports until markControlReportSucceeded removes it by this
        // key.
        return CopyrightControlReport(
            reportSongJson = report.toJsonString(),
            reportKey = reportKey,
        )
    }

    /**
     * Marks the key REPORTED and removes every pending payload with that key, whatever delivery
     * state it had.
     */
    @Synchronized
    fun markControlReportSucceeded(reportKey: String) {
        deliveryGate.markReported(reportKey)
        saveDeliveryStates()
        removePendingReports(reportKey)
        logMessage(TAG, "action=markControlReportSucceeded,deliveryState=REPORTED,reportKey=$reportKey")
    }

    /**
     * Releases the key only while it is still CONTROL_REQUEST_IN_FLIGHT, so a late failure cannot
     * undo a direct report in flight or a REPORTED mark. The payload stays pending for a later
     * attempt.
     */
    @Synchronized
    fun markControlReportFailed(reportKey: String) {
        if (deliveryGate.releaseIfState(
                reportKey = reportKey,
                expectedState = CopyrightReportDeliveryState.CONTROL_REQUEST_IN_FLIGHT
            )
        ) {
            saveDeliveryStates()
            logMessage(TAG, "action=markControlReportFailed,deliveryState=NONE,reportKey=$reportKey")
        }
    }

    /**
     * Finishes the tracked song and reports it directly. The monitor covers only finishing and
     * acquiring DIRECT_REPORT_IN_FLIGHT; the network call runs afterwards on the IO scope, so a
     * slow request does not hold up player callbacks.
     */
    @JvmStatic
    fun finishAndReportCurrentSongIfNeeded(
        reason: CopyrightFinishReason = CopyrightFinishReason.EXIT,
        expectedSongId: String? = null,
    ) {
        // synchronized is inline, so the early returns below leave the whole function and release
        // the monitor.
        val report = synchronized(this) {
            val finished = finishIfNeeded(reason, expectedSongId) ?: run {
                logMessage(TAG, "action=finishAndReportCurrentSong,skipped,reason=${reason.name},expectedSongId=${expectedSongId.orEmpty()}")
                return
            }
            // The Unlocked variant is used because the monitor is already held here.
            if (!tryBeginDirectReportUnlocked(finished, "finishAndReportCurrentSong")) {
                return
            }
            finished
        }
        logMessage(
            TAG,
            "action=finishAndReportCurrentSong,start,reason=${reason.name},songId=${report.songId},sceneId=${report.sceneId},playDurationSec=${report.playDurationSec}"
        )
        scope.launch {
            // On success the key becomes REPORTED and the payload leaves pendingReports. On any
            // thrown error only the DIRECT_REPORT_IN_FLIGHT mark is released, keeping the payload
            // pending for reportPendingSongIfNeeded.
            runCatching { PlayerSongRequest.report(report.sceneId, report.toJsonString()) }
                .onSuccess {
                    completeReport(report, "finishAndReportCurrentSong")
                    logMessage(
                        TAG,
                        "action=finishAndReportCurrentSong,success,reason=${reason.name},songId=${report.songId},sceneId=${report.sceneId},playDurationSec=${report.playDurationSec}"
                    )
                }
                .onFailure { error ->
                    releaseDirectReport(report, "finishAndReportCurrentSong")
                    logMessage(
                        TAG,
                        "action=finishAndReportCurrentSong,failed,reason=${reason.name},songId=${report.songId},sceneId=${report.sceneId},playDurationSec=${report.playDurationSec},error=${error.message}"
                    )
                }
        }
    }

    /**
     * Picks the next payload for recovery: the first pending one whose key is in state NONE,
     * otherwise the tracked song turned into a RECOVER payload. It returns null if neither exists,
     * the meta is incomplete or the duration is not positive.
     */
    @Synchronized
    fun prepareRecoveryReportIfNeeded(): CopyrightReportPayload? {
        findUnreportedPending()?.let { report ->
            return report
        }
        val state = activeState ?: run {
            return null
        }
        if (state.meta.songId.isEmpty() || state.meta.sceneId.isEmpty() || state.meta.terminalId.isEmpty()) {
            traceState(
                "prepareRecoveryReportSkipped",
                "reason=invalidMeta,currentSongId=${state.meta.songId},sceneId=${state.meta.sceneId},terminalId=${state.meta.terminalId}"
            )
            return null
        }
        val settledState = settlePlaybackPosition(state)
        val payload = buildPayload(settledState, CopyrightFinishReason.RECOVER)
        // A non-positive duration returns null and keeps activeState, so tracking goes on.
        if (payload.playDurationSec <= 0) {
            traceState(
                "prepareRecoveryReportSkipped",
                "reason=nonPositiveDuration,songId=${payload.songId},playDurationSec=${payload.playDurationSec}"
            )
            return null
        }
        // Same hand-off as finishIfNeeded: store the payload, clear and persist the state, then
        // mirror it to APM.
        upsertPendingReport(payload)
        activeState = null
        saveActiveState()
        syncReportToApm(payload, "prepareRecoveryReportIfNeeded")
        traceState(
            "prepareRecoveryReport",
            "songId=${payload.songId},playDurationSec=${payload.playDurationSec},start=${payload.startPositionMs},end=${payload.endPositionMs}"
        )
        return payload
    }

    /**
     * Drains pendingReports in the background, sending one payload at a time through
     * PlayerSongRequest.report.
     */
    @JvmStatic
    fun reportPendingSongIfNeeded() {
        scope.launch {
            // Keeps reporting pending songs until none is left or a request fails.
            while (true) {
                // prepareRecoveryReportIfNeeded and tryBeginDirectReportLocked each take the
                // monitor separately, so another path can claim the same key in between. The
                // acquire check below then ends the loop.
                val report = prepareRecoveryReportIfNeeded() ?: return@launch
                if (!tryBeginDirectReportLocked(report, "reportPendingSong")) {
                    return@launch
                }
                logMessage(
                    TAG,
                    "action=reportPendingSong,start,songId=${report.songId},sceneId=${report.sceneId},playDurationSec=${report.playDurationSec}"
                )
                // After success, completeReport removes the payload, so the next pass finds
                // another one. A failure releases the mark and stops the loop, since an immediate
                // retry would pick the same payload again.
                runCatching { PlayerSongRequest.report(report.sceneId, report.toJsonString()) }
                    .onSuccess {
                        completeReport(report, "reportPendingSong")
                        logMessage(
                            TAG,
                            "action=reportPendingSong,success,songId=${report.songId},sceneId=${report.sceneId}"
                        )
                    }
                    .onFailure { error ->
                        releaseDirectReport(report, "reportPendingSong")
                        logMessage(
                            TAG,
                            "action=reportPendingSong,failed,songId=${report.songId},sceneId=${report.sceneId},error=${error.message}"
                        )
                        return@launch
                    }
            }
        }
    }

    @Synchronized
    private fun finishIfNeeded(
        reason: CopyrightFinishReason,
        expectedSongId: String?,
    ): CopyrightReportPayload? {
        // A pending report for the song wins over the live state, except that a null id with an
        // active song finishes that song. Repeated finish calls return the same payload instead of
        // building a new one from state that is about to be cleared.
        val pendingReport = if (expectedSongId == null && activeState != null) null else findPendingReport(expectedSongId)
        if (pendingReport != null) {
            logMessage(TAG, "action=finishIfNeeded,usePending,reason=${reason.name},expectedSongId=${expectedSongId.orEmpty()},songId=${pendingReport.songId},sceneId=${pendingReport.sceneId},finishReason=${pendingReport.finishReason}")
            return pendingReport
        }
        val state = activeState ?: run {
            logMessage(TAG, "action=finishIfNeeded,skipped,reason=noActiveState,finishReason=${reason.name},expectedSongId=${expectedSongId.orEmpty()}")
            return null
        }
        // An empty expectedSongId never matches in isSameSong. It can only return a pending
        // payload and never finishes the live song.
        if (expectedSongId != null && !isSameSong(state, expectedSongId)) {
            traceState(
                "finishSkipped",
                "reason=songMismatch,expectedSongId=$expectedSongId,currentSongId=${state.meta.songId}"
            )
            logMessage(
                TAG,
                "action=finishIfNeeded,skipped,reason=songMismatch,finishReason=${reason.name},expectedSongId=$expectedSongId,currentSongId=${state.meta.songId},sceneId=${state.meta.sceneId},isPlaying=${state.isPlaying}"
            )
            return null
        }
        if (state.meta.songId.isEmpty() || state.meta.sceneId.isEmpty() || state.meta.terminalId.isEmpty()) {
            traceState(
                "finishSkipped",
                "reason=invalidMeta,currentSongId=${state.meta.songId},sceneId=${state.meta.sceneId},terminalId=${state.meta.terminalId}"
            )
            logMessage(
                TAG,
                "action=finishIfNeeded,skipped,reason=invalidMeta,finishReason=${reason.name},currentSongId=${state.meta.songId},sceneId=${state.meta.sceneId},terminalId=${state.meta.terminalId}"
            )
            return null
        }
        // Only a playing state is passed through settlePlaybackTime before the payload is built.
        val settledState = if (state.isPlaying) settlePlaybackTime(state) else state
        val payload = buildPayload(settledState, reason)
        // When the duration is 0 or less, nothing is reported and activeState is kept, so later
        // playback can still add to it.
        if (payload.playDurationSec <= 0) {
            traceState(
                "finishSkipped",
                "reason=nonPositiveDuration,songId=${payload.songId},playDurationSec=${payload.playDurationSec}"
            )
            logMessage(
                TAG,
                "action=finishIfNeeded,skipped,reason=nonPositiveDuration,finishReason=${reason.name},songId=${payload.songId},sceneId=${payload.sceneId},playDurationSec=${payload.playDurationSec},startPositionMs=${payload.startPositionMs},endPositionMs=${payload.endPositionMs},isPlaying=${state.isPlaying},lastKnownPositionMs=${state.lastKnownPositionMs},accumulatedPlayDurationMs=${state.accumulatedPlayDurationMs}"
            )
            return null
        }
        // The payload is stored before activeState is cleared, so a crash between the two saves
        // leaves the song pending rather than lost.
        upsertPendingReport(payload)
        activeState = null
        saveActiveState()
        syncReportToApm(payload, "finishIfNeeded")
        logMessage(
            TAG,
            "action=finishReportData,reason=${reason.name},songId=${payload.songId},sceneId=${payload.sceneId},playDurationSec=${payload.playDurationSec}"
        )
        traceState(
            "finish",
            "songId=${payload.songId},reason=${reason.name},playDurationSec=${payload.playDurationSec},start=${payload.startPositionMs},end=${payload.endPositionMs}"
        )
        return payload
    }

    private fun settlePlaybackPosition(state: ActiveState): ActiveState {
        if (!state.isPlaying) {
            return state
        }
        return applySnapshot(
            snapshot = CopyrightReportCalculator.settleSnapshot(toSessionSnapshot(state)),
            source = state,
        )
    }

    /**
     * Settles a playing state against System.currentTimeMillis. resumePlayback stamps segment
     * starts with the same clock, so the two must change together.
     */
    private fun settlePlaybackTime(state: ActiveState): ActiveState {
        if (!state.isPlaying) {
            return state
        }
        return applySnapshot(
            snapshot = CopyrightReportCalculator.tickWallClock(
                snapshot = toSessionSnapshot(state),
                currentWallClockMs = System.currentTimeMillis(),
            ),
            source = state,
        )
    }

    /**
     * For callers that already hold the monitor; it adds no locking of its own.
     */
    private fun tryBeginDirectReportUnlocked(report: CopyrightReportPayload, action: String): Boolean {
        return tryAcquireDelivery(report, CopyrightReportDeliveryState.DIRECT_REPORT_IN_FLIGHT, action)
    }

    /**
     * deliveryGate.tryAcquire returns null when the key moved to targetState, or else the state
     * that blocked it. Only a successful acquire is persisted.
     */
    private fun tryAcquireDelivery(
        report: CopyrightReportPayload,
        targetState: CopyrightReportDeliveryState,
        action: String,
    ): Boolean {
        val reportKey = report.buildReportKey()
        deliveryGate.tryAcquire(reportKey, targetState)?.let { currentState ->
            logMessage(TAG, "action=$action,skipped,reason=deliveryState_${currentState.name},songId=${report.songId},sceneId=${report.sceneId},finishReason=${report.finishReason}")
            return false
        }
        logMessage(TAG, "action=$action,deliveryState=${targetState.name},songId=${report.songId},sceneId=${report.sceneId},finishReason=${report.finishReason}")
        saveDeliveryStates()
        return true
    }

    /**
     * Takes the monitor because it runs on the IO coroutine after the request returns.
     */
    private fun completeReport(report: CopyrightReportPayload, action: String) {
        synchronized(this) {
            markReported(report, action)
            removePendingReport(report)
        }
    }

    /**
     * Callers must hold the monitor, so the gate and the saved map change together.
     */
    private fun markReported(report: CopyrightReportPayload, action: String) {
        deliveryGate.markReported(report.buildReportKey())
        saveDeliveryStates()
        logMessage(TAG, "action=$action,deliveryState=REPORTED,songId=${report.songId},sceneId=${report.sceneId},finishReason=${report.finishReason}")
    }

    /**
     * Same acquire as tryBeginDirectReportUnlocked, but it takes the monitor itself for the
     * coroutine in reportPendingSongIfNeeded.
     */
    @Synchronized
    private fun tryBeginDirectReportLocked(report: CopyrightReportPayload, action: String): Boolean {
        return tryAcquireDelivery(report, CopyrightReportDeliveryState.DIRECT_REPORT_IN_FLIGHT, action)
    }

    /**
     * Runs from the coroutine, so it takes the monitor; only a key still in
     * DIRECT_REPORT_IN_FLIGHT is released.
     */
    private fun releaseDirectReport(report: CopyrightReportPayload, action: String) {
        synchronized(this) {
            clearDeliveryState(report, CopyrightReportDeliveryState.DIRECT_REPORT_IN_FLIGHT, action)
        }
    }

    /**
     * Releases the key only if it is in expectedState. A stale release after another path changed
     * the state does nothing and saves nothing.
     */
    private fun clearDeliveryState(
        report: CopyrightReportPayload,
        expectedState: CopyrightReportDeliveryState,
        action: String,
    ) {
        val reportKey = report.buildReportKey()
        if (deliveryGate.releaseIfState(reportKey, expectedState)) {
            saveDeliveryStates()
            logMessage(TAG, "action=$action,deliveryState=NONE,songId=${report.songId},sceneId=${report.sceneId},finishReason=${report.finishReason}")
        }
    }

    /**
     * Opens a new play segment at the pending start position, or else at the last known one,
     * stamped with the wall clock. An already playing state is left alone, so a repeated resume
     * does not restart the segment.
     */
    private fun resumePlayback(state: ActiveState): ActiveState {
        if (state.isPlaying) {
            return state
        }
        val startPosition = state.pendingStartPositionMs ?: state.lastKnownPositionMs.coerceAtLeast(0L)
        // firstStartPositionMs is kept when the calculator reports progress. Otherwise it is the
        // requested start if positive, else this segment's start if positive. Example: with no
        // progress, requested 0 and pending 30000, it becomes 30000; with requested 15000, it
        // becomes 15000.
        val firstStartPositionMs = when {
            CopyrightReportCalculator.hasProgress(toSessionSnapshot(state)) -> state.firstStartPositionMs
            state.meta.requestedStartPositionMs > 0L -> state.meta.requestedStartPositionMs
            startPosition > 0L -> startPosition
            else -> 0L
        }
        // pendingStartPositionMs is cleared, so a later resume falls back to lastKnownPositionMs.
        return state.copy(
            isPlaying = true,
            firstStartPositionMs = firstStartPositionMs,
            currentOpenSegmentStartPositionMs = startPosition,
            currentOpenSegmentStartElapsedMs = System.currentTimeMillis(),
            pendingStartPositionMs = null,
        )
    }

    /**
     * An empty event songId never matches, even when the tracked songId is also empty.
     */
    private fun isSameSong(state: ActiveState, songId: String): Boolean {
        return songId.isNotEmpty() && state.meta.songId == songId
    }

    /**
     * Leaves out currentHost and finished; applySnapshot takes them back from the source state.
     */
    private fun toSessionSnapshot(state: ActiveState): CopyrightSessionSnapshot {
        return CopyrightSessionSnapshot(
            meta = state.meta,
            firstStartPositionMs = state.firstStartPositionMs,
            lastEndPositionMs = state.lastEndPositionMs,
            accumulatedPlayDurationMs = state.accumulatedPlayDurationMs,
            currentOpenSegmentStartPositionMs = state.currentOpenSegmentStartPositionMs,
            currentOpenSegmentStartElapsedMs = state.currentOpenSegmentStartElapsedMs,
            lastKnownPositionMs = state.lastKnownPositionMs,
            pendingStartPositionMs = state.pendingStartPositionMs,
            isPlaying = state.isPlaying,
        )
    }

    /**
     * Copies back timing fields only. Meta, currentHost and finished always come from source, so
     * any meta in the snapshot is ignored.
     */
    private fun applySnapshot(snapshot: CopyrightSessionSnapshot, source: ActiveState): ActiveState {
        return source.copy(
            firstStartPositionMs = snapshot.firstStartPositionMs,
            lastEndPositionMs = snapshot.lastEndPositionMs,
            accumulatedPlayDurationMs = snapshot.accumulatedPlayDurationMs,
            currentOpenSegmentStartPositionMs = snapshot.currentOpenSegmentStartPositionMs,
            currentOpenSegmentStartElapsedMs = snapshot.currentOpenSegmentStartElapsedMs,
            lastKnownPositionMs = snapshot.lastKnownPositionMs,
            pendingStartPositionMs = snapshot.pendingStartPositionMs,
            isPlaying = snapshot.isPlaying,
        )
    }

    /**
     * The timestamp is taken when the payload is built, and it becomes part of the fallback report
     * key when sessionId is empty.
     */
    private fun buildPayload(state: ActiveState, finishReason: CopyrightFinishReason): CopyrightReportPayload {
        return CopyrightReportCalculator.buildPayload(
            snapshot = toSessionSnapshot(state),
            reason = finishReason,
            timestamp = formatTimestamp(System.currentTimeMillis()),
        )
    }

    /**
     * Replacing by key means a second finish of the same session with the same reason keeps only
     * the newer payload. Different reasons give separate entries.
     */
    private fun upsertPendingReport(report: CopyrightReportPayload) {
        val reportKey = report.buildReportKey()
        val existingIndex = pendingReports.indexOfFirst { pending -> pending.buildReportKey() == reportKey }
        if (existingIndex >= 0) {
            pendingReports[existingIndex] = report
        } else {
            pendingReports.add(report)
        }
        savePendingReports()
    }

    /**
     * A null or empty expectedSongId matches the first pending payload of any song; otherwise the
     * first payload with that songId.
     */
    private fun findPendingReport(expectedSongId: String?): CopyrightReportPayload? {
        return pendingReports.firstOrNull { report ->
            when {
                expectedSongId.isNullOrEmpty() -> true
                else -> report.songId == expectedSongId
            }
        }
    }

    /**
     * Payloads whose key is in flight on either path, or already REPORTED, are skipped, so
     * recovery does not resend one that another path holds.
     */
    private fun findUnreportedPending(): CopyrightReportPayload? {
        return pendingReports.firstOrNull { report ->
            val reportKey = report.buildReportKey()
            when (deliveryGate.getState(reportKey)) {
                CopyrightReportDeliveryState.NONE -> true
                CopyrightReportDeliveryState.CONTROL_REQUEST_IN_FLIGHT,
                CopyrightReportDeliveryState.DIRECT_REPORT_IN_FLIGHT,
                CopyrightReportDeliveryState.REPORTED -> false
            }
        }
    }

    private fun removePendingReport(report: CopyrightReportPayload) {
        removePendingReports(report.buildReportKey())
    }

    /**
     * Removes all entries sharing the key and writes preferences only when something was removed.
     */
    private fun removePendingReports(reportKey: String) {
        if (pendingReports.removeAll { report -> report.buildReportKey() == reportKey }) {
            savePendingReports()
        }
    }

    /**
     * Mirrors a finished payload to APM. Any exception, including one from parsing the JSON body
     * back into a JSONObject, is caught and logged, so the report flow goes on.
     */
    private fun syncReportToApm(report: CopyrightReportPayload, source: String) {
        runCatching {
            val expand = hashMapOf(
                "songId" to report.songId,
                "sceneId" to report.sceneId,
                "terminalId" to report.terminalId,
                "fileType" to report.fileType,
                "mediaType" to report.mediaType.toString(),
                "finishReason" to report.finishReason,
                "timestamp" to report.timestamp,
                "source" to source,
            )
            val extend = mapOf(
                "playDurationSec" to report.playDurationSec.toDouble(),
                "startPositionMs" to report.startPositionMs.toDouble(),
                "endPositionMs" to report.endPositionMs.toDouble(),
            )
            ReportManager.reportEvent(
                "ktv_copyright_report_song",
                expand,
                extend,
                JSONObject().apply {
                    // The body is attached twice, once parsed and once as the raw string.
                    put("report_song", JSONObject(report.toJsonString()))
                    put("report_song_raw", report.toJsonString())
                },
            )
            logMessage(TAG, "action=syncReportSongToApm,success,source=$source,reason=${report.finishReason},songId=${report.songId},sceneId=${report.sceneId}")
        }.onFailure { error ->
            logMessage(TAG, "action=syncReportSongToApm,failed,source=$source,reason=${report.finishReason},songId=${report.songId},sceneId=${report.sceneId},error=${error.message}")
        }
    }

    /**
     * Creates a new SimpleDateFormat per call, since that class is not thread-safe. The result
     * uses the default locale and time zone, to the second.
     */
    private fun formatTimestamp(timestampMs: Long): String {
        return SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(Date(timestampMs))
    }

    /**
     * Runs only from init. Each key is read on its own, so a corrupt entry loses only its own
     * part, and the active state becomes null on any parse error.
     */
    private fun restoreState() {
        activeState = PreferenceManagerLite.getStringPrefWithDefault(KEY_ACTIVE_STATE, "")
            .takeIf { it.isNotEmpty() }?.let(::parseActiveState)
        pendingReports.clear()
        PreferenceManagerLite.getStringPrefWithDefault(KEY_PENDING_REPORTS, "")
            .takeIf { it.isNotEmpty() }?.let { pendingReports.addAll(parsePendingReports(it)) }
        PreferenceManagerLite.getStringPrefWithDefault(KEY_DELIVERY_STATES, "")
            .takeIf { it.isNotEmpty() }?.let { raw ->
                deliveryGate.restoreStates(parseDeliveryStates(raw))
            }
    }

    /**
     * A null activeState serializes to an empty string, which removes the key instead of storing
     * it.
     */
    private fun saveActiveState() {
        val value = activeState?.let(::serializeActiveState).orEmpty()
        if (value.isEmpty()) {
            PreferenceManagerLite.removePref(KEY_ACTIVE_STATE)
        } else {
            PreferenceManagerLite.putStringPref(KEY_ACTIVE_STATE, value)
        }
    }

    private fun savePendingReports() {
        if (pendingReports.isEmpty()) {
            PreferenceManagerLite.removePref(KEY_PENDING_REPORTS)
        } else {
            PreferenceManagerLite.putStringPref(KEY_PENDING_REPORTS, serializePendingReports(pendingReports))
        }
    }

    /**
     * An empty gate snapshot removes the key; otherwise the whole map is rewritten as a JSON
     * array.
     */
    private fun saveDeliveryStates() {
        val value = deliveryGate.snapshotStates()
        if (value.isEmpty()) {
            PreferenceManagerLite.removePref(KEY_DELIVERY_STATES)
        } else {
            PreferenceManagerLite.putStringPref(KEY_DELIVERY_STATES, serializeDeliveryStates(value))
        }
    }

    /**
     * Any exception, including valueOf on an unknown currentHost name, makes the whole result
     * null. A missing or empty host falls back to LOCAL.
     */
    private fun parseActiveState(value: String): ActiveState? {
        return runCatching {
            val json = JSONObject(value)
            // pendingStartPositionMs comes back as null when its key is absent, which matches
            // serializeActiveState writing it only when set.
            ActiveState(
                meta = CopyrightSongMeta(
                    sessionId = json.optString("sessionId"),
                    songId = json.optString("songId"),
                    fileType = json.optString("fileType", ""),
                    sceneId = json.optString("sceneId"),
                    terminalId = json.optString("terminalId"),
                    mediaType = json.optInt("mediaType", 0).toMediaType(),
                    audioTrackCount = json.optInt("audioTrackCount", 2).defaultAudioTrackCount(),
                    requestedStartPositionMs = json.optLong("requestedStartPositionMs", 0L),
                ),
                firstStartPositionMs = json.optLong("firstStartPositionMs", 0L),
                lastEndPositionMs = json.optLong("lastEndPositionMs", 0L),
                accumulatedPlayDurationMs = json.optLong("accumulatedPlayDurationMs", 0L),
                currentOpenSegmentStartPositionMs = json.optLong("currentOpenSegmentStartPositionMs", 0L),
                currentOpenSegmentStartElapsedMs = json.optLong("currentOpenSegmentStartElapsedMs", 0L),
                lastKnownPositionMs = json.optLong("lastKnownPositionMs", 0L),
                pendingStartPositionMs = if (json.has("pendingStartPositionMs")) json.optLong("pendingStartPositionMs", 0L) else null,
                isPlaying = json.optBoolean("isPlaying", false),
                currentHost = json.optString("currentHost").takeIf { it.isNotEmpty() }?.let(CopyrightTrackerHost::valueOf)
                    ?: CopyrightTrackerHost.LOCAL,
                finished = json.optBoolean("finished", false),
            )
        }.getOrNull()
    }

    /**
     * Accepts a JSON array of payloads or a single payload object. Array entries that are not
     * objects are skipped, and any parse error yields an empty list.
     */
    private fun parsePendingReports(value: String): List<CopyrightReportPayload> {
        return runCatching {
            val trimmed = value.trim()
            if (trimmed.startsWith("[")) {
                val array = JSONArray(trimmed)
                buildList {
                    for (index in 0 until array.length()) {
                        parsePayload(array.optJSONObject(index))?.let(::add)
                    }
                }
            } else {
                listOfNotNull(parsePayload(JSONObject(trimmed)))
            }
        }.getOrElse { emptyList() }
    }

    /**
     * Entries with an empty key or state are skipped. An unknown state name throws, and any error
     * empties the whole map.
     */
    private fun parseDeliveryStates(value: String): Map<String, CopyrightReportDeliveryState> {
        return runCatching {
            val array = JSONArray(value)
            buildMap {
                for (index in 0 until array.length()) {
                    val json = array.optJSONObject(index) ?: continue
                    val reportKey = json.optString("reportKey")
                    val state = json.optString("state")
                    if (reportKey.isNotEmpty() && state.isNotEmpty()) {
                        put(reportKey, CopyrightReportDeliveryState.valueOf(state))
                    }
                }
            }
        }.getOrElse { emptyMap() }
    }

    /**
     * Missing fields fall back to empty strings or 0, and mediaType is normalized to 0 or 1.
     */
    private fun parsePayload(json: JSONObject?): CopyrightReportPayload? {
        if (json == null) {
            return null
        }
        return CopyrightReportPayload(
            sessionId = json.optString("sessionId"),
            songId = json.optString("songId"),
            timestamp = json.optString("timestamp"),
            playDurationSec = json.optInt("playDurationSec", 0),
            mediaType = json.optInt("mediaType", 0).toMediaType(),
            fileType = json.optString("fileType", ""),
            startPositionMs = json.optInt("startPositionMs", 0),
            endPositionMs = json.optInt("endPositionMs", 0),
            sceneId = json.optString("sceneId"),
            terminalId = json.optString("terminalId"),
            finishReason = json.optString("finishReason"),
        )
    }

    /**
     * Field names must match parseActiveState; meta and timing fields are flattened into one
     * object.
     */
    private fun serializeActiveState(state: ActiveState): String {
        return JSONObject().apply {
            put("sessionId", state.meta.sessionId)
            put("songId", state.meta.songId)
            put("fileType", state.meta.fileType)
            put("sceneId", state.meta.sceneId)
            put("terminalId", state.meta.terminalId)
            put("mediaType", state.meta.mediaType)
            put("audioTrackCount", state.meta.audioTrackCount)
            put("requestedStartPositionMs", state.meta.requestedStartPositionMs)
            put("firstStartPositionMs", state.firstStartPositionMs)
            put("lastEndPositionMs", state.lastEndPositionMs)
            put("accumulatedPlayDurationMs", state.accumulatedPlayDurationMs)
            put("currentOpenSegmentStartPositionMs", state.currentOpenSegmentStartPositionMs)
            put("currentOpenSegmentStartElapsedMs", state.currentOpenSegmentStartElapsedMs)
            put("lastKnownPositionMs", state.lastKnownPositionMs)
            state.pendingStartPositionMs?.let { put("pendingStartPositionMs", it) }
            put("isPlaying", state.isPlaying)
            put("currentHost", state.currentHost.name)
            put("finished", state.finished)
        }.toString()
    }

    private fun serializePendingReports(reports: List<CopyrightReportPayload>): String {
        val array = JSONArray()
        reports.forEach { report ->
            array.put(serializePayload(report))
        }
        return array.toString()
    }

    /**
     * Each entry becomes an object holding reportKey and the enum name, which parseDeliveryStates
     * reads back with valueOf.
     */
    private fun serializeDeliveryStates(states: Map<String, CopyrightReportDeliveryState>): String {
        val array = JSONArray()
        states.forEach { (reportKey, state) ->
            array.put(
                JSONObject().apply {
                    put("reportKey", reportKey)
                    put("state", state.name)
                },
            )
        }
        return array.toString()
    }

    /**
     * Uses the camelCase names read by parsePayload, unlike the snake_case body from toJsonString,
     * and includes sessionId and finishReason.
     */
    private fun serializePayload(report: CopyrightReportPayload): JSONObject {
        return JSONObject().apply {
            put("sessionId", report.sessionId)
            put("songId", report.songId)
            put("timestamp", report.timestamp)
            put("playDurationSec", report.playDurationSec)
            put("mediaType", report.mediaType)
            put("fileType", report.fileType)
            put("startPositionMs", report.startPositionMs)
            put("endPositionMs", report.endPositionMs)
            put("sceneId", report.sceneId)
            put("terminalId", report.terminalId)
            put("finishReason", report.finishReason)
        }
    }

    /**
     * 1 stays 1; every other value, including 2 or -1, becomes 0.
     */
    private fun Int.toMediaType(): Int {
        return if (this == 1) 1 else 0
    }

    /**
     * 1 maps to LIVE, 2 to RTC and any other code to LOCAL.
     */
    private fun Int.toTrackerHost(): CopyrightTrackerHost {
        return when (this) {
            1 -> CopyrightTrackerHost.LIVE
            2 -> CopyrightTrackerHost.RTC
            else -> CopyrightTrackerHost.LOCAL
        }
    }

    /**
     * Track index 0 gives 1; any other index gives 0.
     */
    private fun Int.toggleTrackIndex(): Int {
        return if (this == 0) 1 else 0
    }

    /**
     * 0 or a negative count becomes 2; positive counts are kept.
     */
    private fun Int.defaultAudioTrackCount(): Int {
        return if (this <= 0) 2 else this
    }

    // Builds the trace message for the given stage; the message is not emitted.
    private fun traceState(stage: String, detail: String?) {
        val state = activeState
        buildString {
            append("stage=")
            append(stage)
            if (state != null) {
                append(",songId=")
                append(state.meta.songId)
                append(",sceneId=")
                append(state.meta.sceneId)
                append(",isPlaying=")
                append(state.isPlaying)
                append(",lastKnownPositionMs=")
                append(state.lastKnownPositionMs)
                append(",accumulatedPlayDurationMs=")
                append(state.accumulatedPlayDurationMs)
                append(",host=")
                append(state.currentHost.name)
            }
            if (!detail.isNullOrEmpty()) {
                append(",detail=")
                append(detail)
            }
        }
    }

    private data class ActiveState(
        val meta: CopyrightSongMeta,
        val firstStartPositionMs: Long = 0L,
        val lastEndPositionMs: Long = 0L,
        val accumulatedPlayDurationMs: Long = 0L,
        val currentOpenSegmentStartPositionMs: Long = 0L,
        val currentOpenSegmentStartElapsedMs: Long = 0L,
        val lastKnownPositionMs: Long = 0L,
        val pendingStartPositionMs: Long? = null,
        val isPlaying: Boolean = false,
        val currentHost: CopyrightTrackerHost = CopyrightTrackerHost.LOCAL,
        val finished: Boolean = false,
    )
}
