/*
 * Plays a song preview through one ExoPlayer, created on first use, and tries the plan's
 * candidates in order. A player error or an unusable audio track moves on to the next candidate,
 * and running out of candidates reports an error to the listener. start resets the session and
 * records the end and resume positions, then playNextCandidate loads a candidate clipped to the
 * end position. For dual-track candidates, playback waits until handleTracksChanged picks the
 * audio track. The callback generation and suppressPlayerEvents keep old listeners and the
 * controller's own player calls from reaching the listener, and terminalEventSent lets at most one
 * ended or error event out per session.
 */
package com.bralefen.musicplayer.outroom

import android.content.Context
import androidx.media3.common.AudioAttributes
import androidx.media3.common.C
import androidx.media3.common.MediaItem
import androidx.media3.common.PlaybackException
import androidx.media3.common.Player
import androidx.media3.common.TrackSelectionOverride
import androidx.media3.common.Tracks
import androidx.media3.exoplayer.ExoPlayer
import kotlin.math.max

class Media3SongPreviewPlaybackController(context: Context) : SongPreviewPlaybackController {

    /**
     * Only the application context is kept, so the player built later is never tied to the context
     * that was passed in.
     */
    private val applicationContext = context.applicationContext

    /**
     * Built by requirePlayer on first use and reused across sessions until release sets it back to
     * null.
     */
    private var player: ExoPlayer? = null
    private var playerListener: Player.Listener? = null
    // Bumped on every listener install and session reset so stale callbacks are ignored.
    private var callbackGeneration = 0L
    /**
     * Non-null only while a session is active; the public members and the callbacks treat null as
     * "nothing playing".
     */
    private var playbackPlan: SongPreviewPlaybackPlan? = null
    /**
     * -1 means no candidate has been tried yet, so playNextCandidate's increment starts at index
     * 0.
     */
    private var candidateIndex = -1
    private var previewEndPositionMs = 0L
    /**
     * Furthest position reached, kept within 0..previewEndPositionMs; a fallback candidate seeks
     * here so it continues where the failed one stopped.
     */
    private var resumePositionMs = 0L
    /**
     * The caller's requested play state; it is applied only once a candidate is ready to play, not
     * while media is loading.
     */
    private var desiredPlayWhenReady = false
    /**
     * Non-null while a dual-track candidate is waiting for its tracks; play requests and listener
     * events are held back until then.
     */
    private var pendingTrackMode: SongPreviewPlaybackMode? = null
    /**
     * Set once ended or error has been reported; it is cleared only when a new session starts.
     */
    private var terminalEventSent = false
    /**
     * True while the controller itself is changing the player, so the events those calls raise are
     * not forwarded.
     */
    private var suppressPlayerEvents = false

    override var listener: SongPreviewPlaybackController.Listener? = null

    override val currentPositionMs: Long
        get() {
            if (playbackPlan == null) return 0L
            // While the player is being reconfigured, its position may belong to new media near
            // zero, so the stored position is returned instead.
            if (pendingTrackMode != null || suppressPlayerEvents) {
                return resumePositionMs
            }
            val position = player?.currentPosition?.coerceAtLeast(0L) ?: resumePositionMs
            // Taking the max means the position never goes backwards. For example, with 30000
            // stored, a fallback that reports 1200 right after loading still yields 30000, and
            // with an end of 60000 nothing above 60000 is returned.
            resumePositionMs = max(resumePositionMs, position)
                .coerceAtMost(previewEndPositionMs)
            return resumePositionMs
        }

    override val hasMedia: Boolean
        get() = playbackPlan != null && candidateIndex >= 0

    override fun start(
        plan: SongPreviewPlaybackPlan,
        startPositionMs: Long,
        endPositionMs: Long
    ) {
        // The checks run before clearSession, so an invalid plan throws and leaves the running
        // session untouched.
        require(plan.candidates.isNotEmpty()) { "Song preview plan is empty" }
        require(plan.candidates.all { it.url.isNotBlank() }) { "Song preview candidate URL is empty" }
        require(endPositionMs > 0L) { "Song preview end position must be positive" }
        clearSession(clearPlayerMedia = true)
        playbackPlan = plan
        previewEndPositionMs = endPositionMs
        // A start of -500 becomes 0, and 90000 with an end of 60000 becomes 60000.
        resumePositionMs = startPositionMs.coerceIn(0L, endPositionMs)
        desiredPlayWhenReady = true
        terminalEventSent = false
        playNextCandidate()
    }

    override fun play() {
        desiredPlayWhenReady = true
        // The request is still recorded, so a pending dual-track candidate starts playing once its
        // track has been chosen.
        if (playbackPlan == null || pendingTrackMode != null) return
        player?.play()
    }

    override fun pause() {
        // Recorded even when no player exists, so the next candidate loads paused.
        desiredPlayWhenReady = false
        player?.pause()
    }

    override fun stopAndClear() {
        clearSession(clearPlayerMedia = true)
    }

    override fun release() {
        // The player is released next, so stopping it and clearing its media would be wasted work.
        clearSession(clearPlayerMedia = false)
        player?.release()
        player = null
    }

    private fun playNextCandidate() {
        val plan = playbackPlan ?: return
        val nextIndex = candidateIndex + 1
        // With two candidates, a failure at index 1 gives nextIndex 2, which ends the session with
        // an error.
        if (nextIndex >= plan.candidates.size) {
            finishWithError()
            return
        }
        candidateIndex = nextIndex
        val candidate = plan.candidates[nextIndex]
        val currentPlayer = requirePlayer()
        // Reinstalling for each candidate bumps the generation, so callbacks still queued for the
        // previous candidate are dropped.
        installPlayerListener(currentPlayer)
        suppressPlayerEvents = true
        try {
            // Kept paused while the new media is set up; the play state is applied at the end or
            // after track selection.
            currentPlayer.playWhenReady = false
            // Removes the audio override chosen for a previous dual-track candidate so it cannot
            // apply to the new media.
            currentPlayer.trackSelectionParameters = currentPlayer.trackSelectionParameters
                .buildUpon()
                .clearOverridesOfType(C.TRACK_TYPE_AUDIO)
                .build()
            currentPlayer.setMediaItem(
                MediaItem.Builder()
                    .setUri(candidate.url)
                    .setClippingConfiguration(
                        previewClippingConfiguration(previewEndPositionMs)
                    )
                    .build()
            )
            // Dual-track media waits for its tracks before the audio track is chosen and playback starts.
            pendingTrackMode = candidate.mode.takeIf {
                it == SongPreviewPlaybackMode.DUAL_ORIGINAL ||
                    it == SongPreviewPlaybackMode.DUAL_ACCOMPANIMENT
            }
            currentPlayer.prepare()
            // Seeking only when the position is above zero lets a fallback continue from where the
            // failed candidate stopped.
            if (resumePositionMs > 0L) {
                currentPlayer.seekTo(resumePositionMs)
            }
            // Single-track media has no track to choose, so it starts or stays paused right away.
            if (pendingTrackMode == null) {
                currentPlayer.playWhenReady = desiredPlayWhenReady
            }
        } finally {
            suppressPlayerEvents = false
        }
    }

    private fun requirePlayer(): ExoPlayer {
        player?.let { return it }
        val created = ExoPlayer.Builder(applicationContext).build().apply {
            // The true argument hands audio focus handling to the player.
            setAudioAttributes(
                AudioAttributes.Builder()
                    .setUsage(C.USAGE_MEDIA)
                    .setContentType(C.AUDIO_CONTENT_TYPE_MUSIC)
                    .build(),
                true
            )
            // Pauses playback when audio output becomes noisy, for example when headphones are
            // unplugged.
            setHandleAudioBecomingNoisy(true)
        }
        player = created
        return created
    }

    private fun installPlayerListener(currentPlayer: ExoPlayer) {
        // Only one controller listener is attached at a time.
        playerListener?.let(currentPlayer::removeListener)
        callbackGeneration++
        val generation = callbackGeneration
        val newListener = object : Player.Listener {
            override fun onEvents(player: Player, events: Player.Events) {
                if (generation != callbackGeneration) return
                if (playbackPlan == null) return
                if (suppressPlayerEvents || pendingTrackMode != null) return
                if (terminalEventSent) return
                // The ended check comes first and returns, so the final state change is reported
                // only as the end and not also as an activity change.
                if (events.contains(Player.EVENT_PLAYBACK_STATE_CHANGED) &&
                    player.playbackState == Player.STATE_ENDED
                ) {
                    terminalEventSent = true
                    listener?.onPlaybackEnded()
                    return
                }
                if (events.contains(Player.EVENT_IS_PLAYING_CHANGED) ||
                    events.contains(Player.EVENT_PLAY_WHEN_READY_CHANGED) ||
                    events.contains(Player.EVENT_PLAYBACK_STATE_CHANGED) ||
                    events.contains(Player.EVENT_PLAYBACK_SUPPRESSION_REASON_CHANGED)
                ) {
                    listener?.onPlaybackActivityChanged(
                        SongPreviewPlaybackSnapshot(player.isPlaying, player.playWhenReady)
                    )
                }
            }

            override fun onPlayerError(error: PlaybackException) {
                if (generation != callbackGeneration) return
                handlePlayerError()
            }

            override fun onTracksChanged(tracks: Tracks) {
                if (generation != callbackGeneration) return
                handleTracksChanged(tracks)
            }
        }
        currentPlayer.addListener(newListener)
        playerListener = newListener
    }

    private fun handleTracksChanged(tracks: Tracks) {
        val mode = pendingTrackMode ?: return
        // An empty track list is not enough to decide yet, so the candidate keeps waiting for a
        // later change.
        if (tracks.groups.isEmpty()) return
        // Dual media carries the accompaniment as the first audio track and the original as the second.
        val target = tracks.audioTrackAtOrdinal(
            targetOrdinal = when (mode) {
                SongPreviewPlaybackMode.DUAL_ACCOMPANIMENT -> 0
                SongPreviewPlaybackMode.DUAL_ORIGINAL -> 1
                // These modes never set pendingTrackMode, so this branch only makes the when
                // exhaustive.
                SongPreviewPlaybackMode.DIRECT_ORIGINAL,
                SongPreviewPlaybackMode.LEGACY_DEFAULT -> return
            }
        )
        // A missing or unsupported track is treated like a failed candidate and falls through to
        // the next one.
        if (target == null || !target.group.isTrackSupported(target.trackIndex)) {
            pendingTrackMode = null
            playNextCandidate()
            return
        }
        val currentPlayer = player ?: return
        // Cleared before the override is applied, so events after this point are forwarded again.
        pendingTrackMode = null
        suppressPlayerEvents = true
        try {
            currentPlayer.trackSelectionParameters = currentPlayer.trackSelectionParameters
                .buildUpon()
                .setOverrideForType(
                    TrackSelectionOverride(target.group.mediaTrackGroup, target.trackIndex)
                )
                .build()
            if (resumePositionMs > 0L) {
                currentPlayer.seekTo(resumePositionMs)
            }
            currentPlayer.playWhenReady = desiredPlayWhenReady
        } finally {
            suppressPlayerEvents = false
        }
    }

    private fun handlePlayerError() {
        if (playbackPlan == null || terminalEventSent) return
        // Saves how far the failed candidate got; a failure at 12000 with 10000 stored leaves
        // 12000 for the next candidate's seek.
        resumePositionMs = max(resumePositionMs, player?.currentPosition?.coerceAtLeast(0L) ?: 0L)
            .coerceAtMost(previewEndPositionMs)
        pendingTrackMode = null
        playNextCandidate()
    }

    private fun finishWithError() {
        // Makes sure the error is reported at most once per session.
        if (terminalEventSent) return
        terminalEventSent = true
        // preserveTerminalEvent keeps terminalEventSent set after the reset, so nothing more is
        // reported until the next start.
        clearSession(clearPlayerMedia = true, preserveTerminalEvent = true)
        listener?.onPlaybackError()
    }

    private fun clearSession(
        clearPlayerMedia: Boolean,
        preserveTerminalEvent: Boolean = false
    ) {
        // Bumping the generation first makes any callback already captured by the old listener a
        // no-op.
        callbackGeneration++
        playerListener?.let { currentPlayer -> player?.removeListener(currentPlayer) }
        playerListener = null
        playbackPlan = null
        candidateIndex = -1
        previewEndPositionMs = 0L
        resumePositionMs = 0L
        desiredPlayWhenReady = false
        pendingTrackMode = null
        if (!preserveTerminalEvent) terminalEventSent = false
        // Without media clearing, the player keeps its state; release relies on this before
        // destroying the player.
        if (!clearPlayerMedia) return
        // stop and clearMediaItems raise player events, which are kept from reaching the listener.
        suppressPlayerEvents = true
        try {
            player?.stop()
            player?.clearMediaItems()
        } finally {
            suppressPlayerEvents = false
        }
    }
}
