package com.bralefen.manager

import com.engine.logfile.logMessage
import com.bralefen.manager.copyright.CopyrightSongMeta
import com.bralefen.manager.copyright.KtvCopyrightReportManager
import com.bralefen.rtc.IRtcMusicListener

/***
 * 单一事实源 + 版本化观察者通知
 */
object MusicManager{
    /** Java callers reach the object as MusicManager.instance. */
    @JvmField
    val instance: MusicManager = this

    private const val TAG = "MusicManager"

    /**
     * Host ids, stored in currentHost and handed to the confirmation policy with every update.
     */
    private const val HOST_LIVE = 1
    private const val HOST_RTC = 2

    /**
     * Restore targets reuse the host numbers (1 live, 2 RTC), which lets logSnapshot print
     * restoreTarget through hostToString, with 0 falling through to "NONE".
     */
    private const val RESTORE_TARGET_NONE = 0
    private const val RESTORE_TARGET_LIVE = 1
    private const val RESTORE_TARGET_RTC = 2

    // 快照中的 playState 取值
    private const val PLAY_STATE_STOPPED = 0
    private const val PLAY_STATE_PLAYING = 1
    private const val PLAY_STATE_PAUSED = 2

    // 播放器回调的 state 取值
    private const val MUSIC_STATE_ERROR = -1
    /**
     * START (1) carries no play state of its own and leaves the stored one unchanged.
     */
    private const val MUSIC_STATE_START = 1
    private const val MUSIC_STATE_PAUSE = 2
    private const val MUSIC_STATE_STOP = 3
    private const val MUSIC_STATE_PLAYING = 4
    private const val MUSIC_STATE_COMPLETE = 5

    /**
     * Each change replaces the whole record with a copy. The defaults describe nothing loaded:
     * stopped, live host, volume 0.6, no restore pending, neither host ready and no RTC
     * confirmation.
     */
    data class MusicStateSnapshot(
        val songId: String = "",
        val url: String = "",
        val playState: Int = PLAY_STATE_STOPPED,
        val positionMs: Long = 0L,
        val durationMs: Long = 0L,
        val trackIndex: Int = 0,
        val volume: Float = 0.6f,
        val currentHost: Int = HOST_LIVE,
        val restoreTarget: Int = RESTORE_TARGET_NONE,
        val needRestore: Boolean = false,
        val liveReady: Boolean = false,
        val rtcReady: Boolean = false,
        val rtcPlaybackConfirmed: Boolean = false,
        val rtcTrackConfirmed: Boolean = false
    )

    /**
     * Guards state and stateVersion together; every read-modify-write of either happens inside
     * synchronized on this object.
     */
    private val lock = Any()
    /**
     * Volatile so that callback threads, which read listener without taking the lock, see the
     * latest value passed to setListener.
     */
    @Volatile
    private var listener: IRtcMusicListener? = null
    /**
     * Readers here still take the lock, so a multi-field check such as isReadyToRestoreLive sees a
     * single snapshot rather than a mix of two updates.
     */
    @Volatile
    private var state: MusicStateSnapshot = MusicStateSnapshot()
    /**
     * Rises by one on every change, including changes that notify no one, so the versions
     * observers receive can skip numbers.
     */
    private var stateVersion: Long = 0
    /**
     * This lambda is the registry's failure hook: it receives the failing observer and its
     * throwable and only logs them.
     */
    private val observerRegistry = MusicStateObserverRegistry { observer, throwable ->
        logObserverFailure(observer, throwable)
    }

    fun addObserver(observer: MusicStateObserver){
        // The supplier lambda reads the current version and snapshot under the lock each time it
        // is invoked, not once at registration.
        observerRegistry.register(observer) { snapshotForObserver() }
    }

    /**
     * A snapshot whose playState is PLAYING but whose url is empty still reports false here,
     * because isPlayable also requires a non-empty url.
     */
    fun isPlaying(): Boolean = synchronized(lock) { state.isPlayable() && state.playState == PLAY_STATE_PLAYING }

    /**
     * Every field is an immutable value, so the copy gives the caller a view that later updates
     * cannot change.
     */
    fun getSnapshot(): MusicStateSnapshot = synchronized(lock) { state.copy() }

    /**
     * True only while a live restore is pending, onLiveReady has arrived after
     * markNeedRestoreToLive, and the song is still playable; a stopMusic in between clears
     * needRestore and makes this false.
     */
    fun isReadyToRestoreLive(): Boolean = synchronized(lock) {
        state.needRestore
                && state.restoreTarget == RESTORE_TARGET_LIVE
                && state.liveReady
                && state.isPlayable()
    }

    /**
     * RTC counterpart: gated on onRtcReady arriving after markNeedRestoreToRtc.
     */
    fun isReadyToRestoreRtc(): Boolean = synchronized(lock) {
        state.needRestore
                && state.restoreTarget == RESTORE_TARGET_RTC
                && state.rtcReady
                && state.isPlayable()
    }

    /**
     * Handshake flag changes pass false, so they are versioned and logged but not published to
     * observers.
     */
    fun onLiveReady() {
        logSnapshot("onLiveReady", null, updateSnapshot(false) { it.withLiveReady() })
    }

    /**
     * Sets the live target only if something playable is loaded, otherwise drops any pending
     * restore. Either way it clears liveReady, so a ready signal received before the mark does not
     * count.
     */
    fun markNeedRestoreToLive() {
        logSnapshot("markNeedRestoreToLive", null, updateSnapshot(false) { it.withNeedRestoreToLive() })
    }

    fun markNeedRestoreToRtc() {
        logSnapshot("markNeedRestoreToRtc", null, updateSnapshot(false) { it.withNeedRestoreToRtc() })
    }

    fun onRtcReady() {
        logSnapshot("onRtcReady", null, updateSnapshot(false) { it.withRtcReady() })
    }

    /***
     * 设置监听器
     */
    fun setListener(listener: IRtcMusicListener?) {
        this.listener = listener
    }

    fun removeObserver(observer: MusicStateObserver){
        observerRegistry.unregister(observer)
    }

    /***
     * 开始播放
     */
    fun startMusic(
        host: Int,
        songId: String,
        url: String,
        startPos: Long,
        trackIndex: Int,
        shouldPlay: Boolean
    ) {
        val snapshot = updateSnapshot {
            it.applyStart(songId, url, shouldPlay, startPos, trackIndex, host)
        }
        KtvCopyrightReportManager.onStartDispatched(host, songId, startPos, shouldPlay)
        KtvCopyrightReportManager.onHostChanged(host)
        logMessage(
            TAG,
            "action=startMusic,host=${hostToString(host)},songId=$songId,startPos=$startPos,trackIndex=$trackIndex,shouldPlay=$shouldPlay"
        )
        logSnapshot(
            "onStartMusicDispatched",
            "host=${hostToString(host)},songId=$songId,startPos=$startPos,trackIndex=$trackIndex,shouldPlay=$shouldPlay",
            snapshot
        )
    }

    fun stopMusic(host: Int) {
        // Stop clears song, url, position, duration, track and any pending restore; volume and
        // both ready flags carry over to the next song.
        val snapshot = updateSnapshot { it.applyStop(host) }
        KtvCopyrightReportManager.onHostChanged(host)
        logMessage(TAG, "action=stopMusic,host=${hostToString(host)}")
        logSnapshot("onStopMusicDispatched", "host=${hostToString(host)}", snapshot)
    }

    fun pauseMusic(host: Int) {
        val snapshot = updateSnapshot { it.applyPause(host) }
        KtvCopyrightReportManager.onHostChanged(host)
        logMessage(
            TAG,
            "action=pauseMusic,host=${hostToString(host)},songId=${snapshot.songId},positionMs=${snapshot.positionMs}"
        )
        logSnapshot("onPauseMusicDispatched", "host=${hostToString(host)}", snapshot)
    }

    fun resumeMusic(host: Int) {
        val snapshot = updateSnapshot { it.applyResume(host) }
        KtvCopyrightReportManager.onHostChanged(host)
        logMessage(
            TAG,
            "action=resumeMusic,host=${hostToString(host)},songId=${snapshot.songId},positionMs=${snapshot.positionMs}"
        )
        logSnapshot("onResumeMusicDispatched", "host=${hostToString(host)}", snapshot)
    }

    fun seekMusic(host: Int, positionMs: Long) {
        // A negative position is stored as 0, but onSeek and the log line receive the raw value.
        val snapshot = updateSnapshot { it.applySeek(host, positionMs) }
        KtvCopyrightReportManager.onSeek(positionMs)
        KtvCopyrightReportManager.onHostChanged(host)
        logMessage(
            TAG,
            "action=seekMusic,host=${hostToString(host)},songId=${snapshot.songId},positionMs=${positionMs}"
        )
        logSnapshot(
            "onSeekMusicDispatched",
            "host=${hostToString(host)},positionMs=$positionMs",
            snapshot
        )
    }

    fun setVolume(host: Int, volume: Float) {
        // Volume is clamped to 0..1 inside applyVolume: 1.4 is stored as 1.0 and -0.2 as 0.0.
        val snapshot = updateSnapshot { it.applyVolume(host, volume) }
        KtvCopyrightReportManager.onHostChanged(host)
        logSnapshot("onSetVolumeDispatched", "host=${hostToString(host)},volume=$volume", snapshot)
    }

    fun selectTrack(host: Int, index: Int) {
        val snapshot = updateSnapshot { it.applyTrackSelect(host, index) }
        KtvCopyrightReportManager.onHostChanged(host)
        logMessage(
            TAG,
            "action=selectTrack,host=${hostToString(host)},songId=${snapshot.songId},trackIndex=${snapshot.trackIndex}"
        )
        logSnapshot(
            "onSelectTrackDispatched",
            "host=${hostToString(host)},index=$index",
            snapshot
        )
    }

    /**
     * The meta is passed on even when null; only non-null meta is logged, and the snapshot and
     * version are left untouched.
     */
    fun updateCopyrightMeta(meta: CopyrightSongMeta?) {
        KtvCopyrightReportManager.updateSongMeta(meta)
        if (meta != null) {
            logMessage(
                TAG,
                "action=updateCopyrightMeta,songId=${meta.songId},sceneId=${meta.sceneId},terminalId=${meta.terminalId},mediaType=${meta.mediaType}"
            )
        }
    }

    /**
     * Ends the restore handshake by clearing needRestore and the target, and records the host that
     * resumed as current.
     */
    fun onRestoreCompleted(host: Int) {
        val snapshot = updateSnapshot { it.applyRestoreCompleted(host) }
        KtvCopyrightReportManager.onHostChanged(host)
        logSnapshot("onRestoreCompleted", "host=${hostToString(host)}", snapshot)
    }

    internal fun onLiveAudioTrackChanged(songId: String, index: Int, audioTrackCount: Int) {
        handleTrackChanged(HOST_LIVE, songId, index, audioTrackCount)
        logMessage(
            TAG,
            "action=liveAudioTrackChanged,songId=$songId,index=$index,audioTrackCount=$audioTrackCount,currentHost=${hostToString(HOST_LIVE)}"
        )
        KtvCopyrightReportManager.onAudioTrackChanged(songId, index, audioTrackCount)
        // The listener field is read once through a safe call; with no listener set the forward is
        // skipped.
        listener?.onAudioTrackChanged(songId, index, audioTrackCount)
    }

    internal fun onLivePositionChanged(songId: String, positionMs: Long, totalDuration: Long) {
        updatePosition(HOST_LIVE, songId, positionMs, totalDuration)
        KtvCopyrightReportManager.onMusicProgressChanged(HOST_LIVE, songId, positionMs)
        listener?.onMusicPositionChanged(songId, positionMs, totalDuration)
    }

    internal fun onLiveStateChanged(songId: String, state: Int, error: Int) {
        handleStateChanged(HOST_LIVE, songId, state)
        KtvCopyrightReportManager.onMusicStateChanged(HOST_LIVE, songId, state, error)
        listener?.onMusicStateChanged(songId, state, error)
    }

    internal fun onLivePlayCompleted(songId: String) {
        handlePlayCompleted(HOST_LIVE, songId)
        KtvCopyrightReportManager.onMusicStateChanged(HOST_LIVE, songId, MUSIC_STATE_COMPLETE, 0)
        listener?.onMusicPlayCompleted(songId)
    }

    fun onRtcAudioTrackChanged(songId: String, index: Int, audioTrackCount: Int) {
        handleTrackChanged(HOST_RTC, songId, index, audioTrackCount)
        logMessage(
            TAG,
            "action=rtcAudioTrackChanged,songId=$songId,index=$index,audioTrackCount=$audioTrackCount,currentHost=${hostToString(HOST_RTC)}"
        )
        KtvCopyrightReportManager.onAudioTrackChanged(songId, index, audioTrackCount)
        listener?.onAudioTrackChanged(songId, index, audioTrackCount)
    }

    fun onRtcPositionChanged(songId: String, positionMs: Long, totalDuration: Long) {
        updatePosition(HOST_RTC, songId, positionMs, totalDuration)
        KtvCopyrightReportManager.onMusicProgressChanged(HOST_RTC, songId, positionMs)
        listener?.onMusicPositionChanged(songId, positionMs, totalDuration)
    }

    fun onRtcStateChanged(songId: String, state: Int, error: Int) {
        handleStateChanged(HOST_RTC, songId, state)
        KtvCopyrightReportManager.onMusicStateChanged(HOST_RTC, songId, state, error)
        listener?.onMusicStateChanged(songId, state, error)
    }

    fun onRtcPlayCompleted(songId: String) {
        handlePlayCompleted(HOST_RTC, songId)
        KtvCopyrightReportManager.onMusicStateChanged(HOST_RTC, songId, MUSIC_STATE_COMPLETE, 0)
        listener?.onMusicPlayCompleted(songId)
    }

    /**
     * Every code is applied to the snapshot; only START and unrecognised codes are left out of the
     * log.
     */
    private fun handleStateChanged(host: Int, songId: String, state: Int) {
        val snapshot = updateSnapshot { it.applyStateChange(host, songId, state) }
        if (state == MUSIC_STATE_ERROR ||
            state == MUSIC_STATE_PAUSE ||
            state == MUSIC_STATE_STOP ||
            state == MUSIC_STATE_PLAYING ||
            state == MUSIC_STATE_COMPLETE
        ) {
            logSnapshot(
                "updateStateChanged",
                "host=${hostToString(host)},songId=$songId,state=${stateToString(state)},normalizedPlayState=${playStateToString(snapshot.playState)}",
                snapshot
            )
        }
    }

    private fun handlePlayCompleted(host: Int, songId: String) {
        val snapshot = updateSnapshot { it.applyPlayCompleted(host, songId) }
        // The keepDesiredStateWhileRestore detail shows needRestore from the new snapshot, which
        // is what decided whether playState survived the completion.
        logSnapshot(
            "updatePlayCompleted",
            "host=${hostToString(host)},songId=$songId,keepDesiredStateWhileRestore=${snapshot.needRestore}",
            snapshot
        )
    }

    private fun handleTrackChanged(host: Int, songId: String, index: Int, audioTrackCount: Int) {
        val snapshot = updateSnapshot { it.applyTrackCount(host, songId, index, audioTrackCount) }
        logSnapshot(
            "updateTrackChanged",
            "host=${hostToString(host)},songId=$songId,index=$index,audioTrackCount=$audioTrackCount",
            snapshot
        )
    }

    /**
     * Position ticks always store and version the new position but notify observers only on a host
     * switch. With live current, the first RTC tick notifies and later RTC ticks stay silent.
     */
    private fun updatePosition(host: Int, songId: String, positionMs: Long, totalDuration: Long) {
        var shouldNotify = false
        val snapshotToNotify = synchronized(lock) {
            val before = state
            // Read from the state before the update, because the copy below sets currentHost to
            // host.
            shouldNotify = before.currentHost != host
            // An empty songId keeps the stored one; negative position or duration values are
            // stored as 0.
            state = before.copy(
                songId = if (songId.isNotEmpty()) songId else before.songId,
                positionMs = positionMs.coerceAtLeast(0L),
                durationMs = totalDuration.coerceAtLeast(0L),
                currentHost = host
            ).applyRtcConfirmationAll(host)
            stateVersion++
            VersionedMusicStateSnapshot(stateVersion, state)
        }
        if (shouldNotify) notifyObservers(snapshotToNotify)
    }

    /**
     * The transform runs while holding the lock and receives the current snapshot, so it only
     * builds a new snapshot from the old one.
     */
    private fun updateSnapshot(
        shouldNotify: Boolean = true,
        transform: (MusicStateSnapshot) -> MusicStateSnapshot
    ): MusicStateSnapshot {
        // Version increment and snapshot stay inside one locked block so each published version
        // matches exactly one snapshot.
        val snapshotToNotify = synchronized(lock) {
            val nextState = transform(state)
            state = nextState
            stateVersion++
            VersionedMusicStateSnapshot(stateVersion, nextState.copy())
        }
        // Publishing after the lock is released lets observers call getSnapshot without
        // contention. Two threads may still publish out of order, and the version carried with
        // each snapshot distinguishes them.
        if (shouldNotify) notifyObservers(snapshotToNotify)
        return snapshotToNotify.snapshot
    }

    /**
     * Reads version and copy in one locked block so they cannot come from different updates.
     */
    private fun snapshotForObserver(): VersionedMusicStateSnapshot = synchronized(lock) {
        VersionedMusicStateSnapshot(stateVersion, state.copy())
    }

    private fun notifyObservers(state: VersionedMusicStateSnapshot) {
        observerRegistry.publish(state)
    }

    /**
     * Uses the throwable's message, or its simple class name when the message is null.
     */
    private fun logObserverFailure(observer: MusicStateObserver, throwable: Throwable) {
        logMessage(
            TAG,
            "action=notifyMusicStateObserver,result=failed,observer=${observer.javaClass.name},error=${throwable.message ?: throwable.javaClass.simpleName}"
        )
    }

    private fun MusicStateSnapshot.withLiveReady(): MusicStateSnapshot = copy(liveReady = true)

    private fun MusicStateSnapshot.withRtcReady(): MusicStateSnapshot = copy(rtcReady = true)

    /**
     * With an empty url or a stopped song the target becomes NONE and needRestore false, so
     * isReadyToRestoreLive stays false.
     */
    private fun MusicStateSnapshot.withNeedRestoreToLive(): MusicStateSnapshot {
        val restoreTarget = if (isPlayable()) RESTORE_TARGET_LIVE else RESTORE_TARGET_NONE
        return copy(
            needRestore = restoreTarget != RESTORE_TARGET_NONE,
            restoreTarget = restoreTarget,
            liveReady = false
        )
    }

    private fun MusicStateSnapshot.withNeedRestoreToRtc(): MusicStateSnapshot {
        val restoreTarget = if (isPlayable()) RESTORE_TARGET_RTC else RESTORE_TARGET_NONE
        return copy(
            needRestore = restoreTarget != RESTORE_TARGET_NONE,
            restoreTarget = restoreTarget,
            rtcReady = false
        )
    }

    /**
     * shouldPlay chooses PLAYING or PAUSED; position and track index are clamped, so -1 becomes 0.
     * Duration, volume and restore fields are kept, then both RTC confirmation flags go through
     * the policy's reset.
     */
    private fun MusicStateSnapshot.applyStart(
        songId: String,
        url: String,
        shouldPlay: Boolean,
        startPos: Long,
        trackIndex: Int,
        targetHost: Int
    ): MusicStateSnapshot = copy(
        songId = songId,
        url = url,
        playState = if (shouldPlay) PLAY_STATE_PLAYING else PLAY_STATE_PAUSED,
        positionMs = startPos.coerceAtLeast(0L),
        trackIndex = trackIndex.coerceAtLeast(0),
        currentHost = targetHost
    ).applyRtcConfirmationReset()

    private fun MusicStateSnapshot.applyStop(targetHost: Int): MusicStateSnapshot = copy(
        songId = "",
        url = "",
        playState = PLAY_STATE_STOPPED,
        positionMs = 0L,
        durationMs = 0L,
        trackIndex = 0,
        currentHost = targetHost,
        needRestore = false,
        restoreTarget = RESTORE_TARGET_NONE
    ).applyRtcConfirmationReset()

    /**
     * Pause, resume and seek change only playState or position plus the host, then pass the
     * current rtcTrackConfirmed to the policy.
     */
    private fun MusicStateSnapshot.applyPause(targetHost: Int): MusicStateSnapshot = copy(
        playState = PLAY_STATE_PAUSED,
        currentHost = targetHost
    ).applyRtcConfirmationTrack(targetHost)

    private fun MusicStateSnapshot.applyResume(targetHost: Int): MusicStateSnapshot = copy(
        playState = PLAY_STATE_PLAYING,
        currentHost = targetHost
    ).applyRtcConfirmationTrack(targetHost)

    private fun MusicStateSnapshot.applySeek(
        targetHost: Int,
        positionMs: Long
    ): MusicStateSnapshot = copy(
        positionMs = positionMs.coerceAtLeast(0L),
        currentHost = targetHost
    ).applyRtcConfirmationTrack(targetHost)

    private fun MusicStateSnapshot.applyVolume(
        targetHost: Int,
        volume: Float
    ): MusicStateSnapshot = copy(
        volume = volume.coerceIn(0f, 1f),
        currentHost = targetHost
    ).applyRtcConfirmationAll(targetHost)

    /**
     * Track selection passes the current rtcPlaybackConfirmed, not the track flag, to the policy.
     */
    private fun MusicStateSnapshot.applyTrackSelect(
        targetHost: Int,
        index: Int
    ): MusicStateSnapshot = copy(
        trackIndex = index.coerceAtLeast(0),
        currentHost = targetHost
    ).applyRtcConfirmationPlayback(targetHost)

    private fun MusicStateSnapshot.applyRestoreCompleted(targetHost: Int): MusicStateSnapshot = copy(
        currentHost = targetHost,
        needRestore = false,
        restoreTarget = RESTORE_TARGET_NONE
    ).applyRtcConfirmationAll(targetHost)

    private fun MusicStateSnapshot.applyStateChange(
        targetHost: Int,
        songId: String,
        state: Int
    ): MusicStateSnapshot {
        // STOP (3) with a pending restore keeps the stored state, so PLAYING survives until the
        // restore plays again; without a restore it becomes STOPPED. PLAYING (4) maps to 1 and
        // PAUSE (2) to 2.
        val normalizedPlayState = when (state) {
            MUSIC_STATE_START -> playState
            MUSIC_STATE_PLAYING -> PLAY_STATE_PLAYING
            MUSIC_STATE_PAUSE -> PLAY_STATE_PAUSED
            MUSIC_STATE_COMPLETE -> if (needRestore) playState else PLAY_STATE_STOPPED
            MUSIC_STATE_STOP -> if (needRestore) playState else PLAY_STATE_STOPPED
            MUSIC_STATE_ERROR -> if (needRestore) playState else PLAY_STATE_STOPPED
            else -> playState
        }
        return copy(
            playState = normalizedPlayState,
            songId = songId.ifEmpty { this.songId },
            currentHost = targetHost
        ).applyRtcConfirmationState(targetHost, state)
    }

    /**
     * The reported index is stored clamped to at least 0. The track count is not stored; it only
     * goes to the policy with the current rtcPlaybackConfirmed.
     */
    private fun MusicStateSnapshot.applyTrackCount(
        targetHost: Int,
        songId: String,
        index: Int,
        audioTrackCount: Int
    ): MusicStateSnapshot = copy(
        trackIndex = index.coerceAtLeast(0),
        songId = songId.ifEmpty { this.songId },
        currentHost = targetHost
    ).applyRtcConfirmationTrackCount(targetHost, audioTrackCount)

    /**
     * Completion stops playback unless a restore is pending, and always resets the RTC
     * confirmation flags.
     */
    private fun MusicStateSnapshot.applyPlayCompleted(
        targetHost: Int,
        songId: String
    ): MusicStateSnapshot = copy(
        playState = if (needRestore) playState else PLAY_STATE_STOPPED,
        songId = songId.ifEmpty { this.songId },
        currentHost = targetHost
    ).applyRtcConfirmationReset()

    /**
     * Each helper asks RtcMusicConfirmationPolicy for a state built from the host and the current
     * flags, then copies that state's two flags back through apply below.
     */
    private fun MusicStateSnapshot.applyRtcConfirmationReset(): MusicStateSnapshot =
        RtcMusicConfirmationPolicy.reset().apply(this)

    private fun MusicStateSnapshot.applyRtcConfirmationTrack(targetHost: Int): MusicStateSnapshot =
        RtcMusicConfirmationPolicy.confirmTrack(targetHost, rtcTrackConfirmed).apply(this)

    private fun MusicStateSnapshot.applyRtcConfirmationPlayback(targetHost: Int): MusicStateSnapshot =
        RtcMusicConfirmationPolicy.confirmPlayback(targetHost, rtcPlaybackConfirmed).apply(this)

    private fun MusicStateSnapshot.applyRtcConfirmationAll(targetHost: Int): MusicStateSnapshot =
        RtcMusicConfirmationPolicy.confirmAll(targetHost, rtcPlaybackConfirmed, rtcTrackConfirmed).apply(this)

    private fun MusicStateSnapshot.applyRtcConfirmationState(
        targetHost: Int,
        state: Int
    ): MusicStateSnapshot =
        RtcMusicConfirmationPolicy.confirmStateChange(targetHost, state, rtcTrackConfirmed).apply(this)

    private fun MusicStateSnapshot.applyRtcConfirmationTrackCount(
        targetHost: Int,
        audioTrackCount: Int
    ): MusicStateSnapshot =
        RtcMusicConfirmationPolicy.confirmTrackCount(targetHost, rtcPlaybackConfirmed, audioTrackCount).apply(this)

    /**
     * The snapshot parameter sets this apart from the standard apply scope function. Only the two
     * RTC confirmation flags are taken from the policy state.
     */
    private fun RtcMusicConfirmationState.apply(snapshot: MusicStateSnapshot): MusicStateSnapshot =
        snapshot.copy(
            rtcPlaybackConfirmed = rtcPlaybackConfirmed,
            rtcTrackConfirmed = rtcTrackConfirmed
        )

    /**
     * Both conditions must hold, so a paused song with a url counts as playable but a loaded url
     * in STOPPED does not.
     */
    private fun MusicStateSnapshot.isPlayable(): Boolean {
        return url.isNotEmpty() && playState != PLAY_STATE_STOPPED
    }

    private fun playStateToString(playState: Int): String {
        return when (playState) {
            PLAY_STATE_STOPPED -> "STOPPED"
            PLAY_STATE_PLAYING -> "PLAYING"
            PLAY_STATE_PAUSED -> "PAUSED"
            else -> "UNKNOWN($playState)"
        }
    }

    private fun stateToString(state: Int): String {
        return when (state) {
            MUSIC_STATE_START -> "START"
            MUSIC_STATE_STOP -> "STOP"
            MUSIC_STATE_ERROR -> "ERROR"
            MUSIC_STATE_PAUSE -> "PAUSE"
            MUSIC_STATE_COMPLETE -> "COMPLETE"
            MUSIC_STATE_PLAYING -> "PLAYING"
            else -> "UNKNOWN($state)"
        }
    }

    private fun hostToString(host: Int): String {
        return when (host) {
            HOST_LIVE -> "LIVE"
            HOST_RTC -> "RTC"
            else -> "NONE"
        }
    }

    /**
     * Writes one log line per stage with every snapshot field, adding the detail text only when it
     * is non-empty.
     */
    private fun logSnapshot(stage: String, detail: String?, state: MusicStateSnapshot) {
        val message = buildString {
            append(stage)
            append(",snapshot={")
            append("songId=").append(state.songId)
            append(",url=").append(state.url)
            append(",playState=").append(playStateToString(state.playState))
            append(",positionMs=").append(state.positionMs)
            append(",durationMs=").append(state.durationMs)
            append(",trackIndex=").append(state.trackIndex)
            append(",volume=").append(state.volume)
            append(",currentHost=").append(hostToString(state.currentHost))
            append(",restoreTarget=").append(hostToString(state.restoreTarget))
            append(",needRestore=").append(state.needRestore)
            append(",liveReady=").append(state.liveReady)
            append(",rtcReady=").append(state.rtcReady)
            append(",rtcPlaybackConfirmed=").append(state.rtcPlaybackConfirmed)
            append(",rtcTrackConfirmed=").append(state.rtcTrackConfirmed)
            append('}')
            if (!detail.isNullOrEmpty()) {
                append(",detail=").append(detail)
            }
        }
        logMessage(TAG, message)
    }

    /**
     * Observers receive the plain snapshot through onStateChanged, without the version number the
     * registry is given.
     */
    interface MusicStateObserver {
        fun onStateChanged(snapshot: MusicStateSnapshot)
    }
}
