/*
 * Runs one timed autoplay preview for a hot feed card: a single short video when the feed snapshot
 * has one, otherwise live previews spread over several containers. The HotPreviewCycle state
 * machine tracks the phase and deadline, and each change is pushed to the `state` flow. Players
 * come from a caller-supplied pool and are tagged with a fresh callback token. Their listener
 * callbacks are posted onto a per-cycle coroutine scope and dropped when the token no longer
 * matches. Every exit path goes through endCycle, which cancels the scope, returns players to the
 * pool, clears the per-cycle fields and resets the cycle.
 */
package com.bralefen.home.channels.hot.autoplay

import android.os.SystemClock
import android.view.ViewGroup
import androidx.core.util.Pools
import com.bralefen.home.channels.hot.HotFeedGrid
import com.bralefen.play.BralefenPlayView
import java.util.Collections
import java.util.IdentityHashMap
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

/**
 * The clock, player starter, failure reporter and scope factory are constructor parameters so each
 * can be replaced. previewDurationMillis only configures the HotPreviewCycle.
 */
class HotPreviewCycleController(
    previewDurationMillis: Long = 60_000L,
    private val elapsedRealtime: () -> Long = SystemClock::elapsedRealtime,
    private val playerStarter: HotPreviewPlayerStarter = DefaultHotPreviewPlayerStarter,
    private val failureReporter: HotPreviewFailureReporter = DefaultHotPreviewFailureReporter,
    private val scopeFactory: () -> CoroutineScope = ::createDefaultScope,
) {
    /**
     * Source of truth for the phase and deadline; `mutableState` only mirrors `cycle.state`
     * whenever publishState runs.
     */
    private val cycle = HotPreviewCycle(previewDurationMillis, elapsedRealtime)
    private val mutableState = MutableStateFlow<HotPreviewCycleState>(HotPreviewCycleState.Cover)

    val state: StateFlow<HotPreviewCycleState> = mutableState.asStateFlow()

    /**
     * Created in start and cancelled in endCycle, so it is null between cycles; scheduleTimeout
     * and dispatchPlayerCallback do nothing while it is null.
     */
    private var scope: CoroutineScope? = null
    /**
     * Per-cycle inputs set by start and wiped by endCycle, so a later cycle never sees values from
     * an earlier one.
     */
    private var playerPool: Pools.Pool<BralefenPlayView>? = null
    private var videoContainerProvider: (() -> ViewGroup)? = null
    private var liveContainersProvider: (() -> List<AutoPlayContainer>)? = null
    private var pictureRatioNum = 0
    private var showInCenter = false
    private var onPlayStop: (() -> Unit)? = null

    /**
     * Identity-keyed, so two player views that compare equal are still tracked separately. A
     * player is owned by this controller exactly while it has an entry here.
     */
    private val bindings = IdentityHashMap<BralefenPlayView, PlayerBinding>()
    /**
     * Holds live players that have reported their first frame, filled in handleFirstFrame; a later
     * buffering start from one of them ends the cycle.
     */
    private val bufferingViews = Collections.newSetFromMap(IdentityHashMap<BralefenPlayView, Boolean>())
    /**
     * Number of live containers in the current attempt; handleFirstFrame needs a first frame from
     * this many live players before live playback begins.
     */
    private var liveContainerCount = 0

    /**
     * Does nothing while a cycle is active or when cycle.start rejects the feed's preview content.
     * The timeout is scheduled before any player starts, so the deadline also covers a fallback
     * from video to live.
     */
    fun start(
        feed: HotFeedGrid,
        videoContainerProvider: () -> ViewGroup,
        liveContainersProvider: () -> List<AutoPlayContainer>,
        pool: Pools.Pool<BralefenPlayView>,
        onPlayStop: () -> Unit,
    ) {
        if (cycle.isActive()) return
        val hasFeed = cycle.start(feed.shortVideoPreviewContent)
        if (!hasFeed) return

        playerPool = pool
        this.videoContainerProvider = videoContainerProvider
        this.liveContainersProvider = liveContainersProvider
        pictureRatioNum = feed.imageRatio
        showInCenter = feed.isBig
        this.onPlayStop = onPlayStop
        scope = scopeFactory()

        publishState()
        scheduleTimeout()

        when (cycle.state) {
            is HotPreviewCycleState.VideoPreparing -> startVideoCycle()
            is HotPreviewCycleState.LivePreparing -> startLiveCycle()
            else -> Unit
        }
    }

    /**
     * The given pool is adopted only when none is stored and the cycle is still active, so bound
     * players can still be returned to it. onPlayStop is not invoked for caller-driven releases.
     */
    fun release(
        pool: Pools.Pool<BralefenPlayView>,
        reason: PreviewCycleEndReason = PreviewCycleEndReason.DETACHED_OR_LIFECYCLE,
    ) {
        if (playerPool == null && cycle.isActive()) {
            playerPool = pool
        }
        endCycle(reason, notifyPlayStop = false)
    }

    /**
     * Ends any running cycle silently, so a following start call can begin a fresh one.
     */
    fun rebind() {
        endCycle(PreviewCycleEndReason.REBIND, notifyPlayStop = false)
    }

    /**
     * Missing video, no container provider, a throwing provider and an empty pool each fall back
     * to live when switchToLive allows it. Only a start exception ends the cycle with
     * VIDEO_START_FAILED when the switch is refused.
     */
    private fun startVideoCycle() {
        val state = cycle.state as? HotPreviewCycleState.VideoPreparing ?: return
        val video = state.snapshot.video
        if (video == null) {
            if (cycle.switchToLive()) {
                publishState()
                startLiveCycle()
            }
            return
        }

        val provider = videoContainerProvider
        if (provider == null) {
            failureReporter.report(HotPreviewStartFailure.VIDEO_CONTAINER_UNAVAILABLE, null)
            if (cycle.switchToLive()) {
                publishState()
                startLiveCycle()
            }
            return
        }
        val container = try {
            provider()
        } catch (t: Exception) {
            failureReporter.report(HotPreviewStartFailure.VIDEO_CONTAINER_PROVIDER_EXCEPTION, t)
            if (cycle.switchToLive()) {
                publishState()
                startLiveCycle()
            }
            return
        }

        val acquired = acquirePlayer(PlayerRole.VIDEO) ?: run {
            if (cycle.switchToLive()) {
                publishState()
                startLiveCycle()
            }
            return
        }

        val listener = IdentityPlayStateListener(
            player = acquired.player,
            callbackToken = acquired.callbackToken,
        )
        val started = try {
            playerStarter.start(container, acquired.player, video, listener)
            true
        } catch (t: Exception) {
            failureReporter.report(HotPreviewStartFailure.VIDEO_PLAYER_START_EXCEPTION, t)
            false
        }
        if (!started) {
            // The failed player is handed back to the pool before live players are acquired, so
            // the live attempt can reuse it.
            releasePlayer(acquired.player)
            if (cycle.switchToLive()) {
                publishState()
                startLiveCycle()
            } else {
                endCycle(PreviewCycleEndReason.VIDEO_START_FAILED, notifyPlayStop = true)
            }
        }
    }

    /**
     * The deadline is checked first because a failed video attempt may already have used up the
     * time. With a deadline of 61000 and a clock reading of 61000, the `>=` comparison ends the
     * cycle with TIMEOUT.
     */
    private fun startLiveCycle() {
        if (cycle.state !is HotPreviewCycleState.LivePreparing) return
        val snapshot = cycle.snapshot() ?: return
        if (elapsedRealtime() >= snapshot.deadlineElapsedRealtime) {
            endCycle(PreviewCycleEndReason.TIMEOUT, notifyPlayStop = true)
            return
        }

        val provider = liveContainersProvider
        if (provider == null) {
            failureReporter.report(HotPreviewStartFailure.LIVE_CONTAINER_UNAVAILABLE, null)
            endCycle(PreviewCycleEndReason.LIVE_START_FAILED, notifyPlayStop = true)
            return
        }
        val containers = try {
            provider()
        } catch (t: Exception) {
            failureReporter.report(HotPreviewStartFailure.LIVE_CONTAINER_PROVIDER_EXCEPTION, t)
            endCycle(PreviewCycleEndReason.LIVE_START_FAILED, notifyPlayStop = true)
            return
        }
        if (containers.isEmpty()) {
            failureReporter.report(HotPreviewStartFailure.LIVE_CONTAINER_UNAVAILABLE, null)
            endCycle(PreviewCycleEndReason.LIVE_START_FAILED, notifyPlayStop = true)
            return
        }

        // Recorded before any live player starts, so first frames arriving during the loop are
        // counted against the full set.
        liveContainerCount = containers.size
        // Tracks the players acquired in this loop so that a failure returns them at once.
        // releasePlayer ignores players no longer in bindings, so endCycle's sweep afterwards does
        // not release any of them twice.
        val startedViews = ArrayList<BralefenPlayView>(containers.size)
        for (container in containers) {
            val acquired = acquirePlayer(PlayerRole.LIVE) ?: run {
                startedViews.forEach { releasePlayer(it) }
                endCycle(PreviewCycleEndReason.LIVE_START_FAILED, notifyPlayStop = true)
                return
            }
            // The player is added before its start call, so a start that throws still has its
            // player released.
            startedViews += acquired.player
            val listener = IdentityPlayStateListener(
                player = acquired.player,
                callbackToken = acquired.callbackToken,
            )
            try {
                playerStarter.startInContainer(
                    container = container,
                    player = acquired.player,
                    listener = listener,
                    pictureRatioNum = pictureRatioNum,
                    showInCenter = showInCenter,
                )
            } catch (t: Exception) {
                failureReporter.report(HotPreviewStartFailure.LIVE_PLAYER_START_EXCEPTION, t)
                startedViews.forEach { releasePlayer(it) }
                endCycle(PreviewCycleEndReason.LIVE_START_FAILED, notifyPlayStop = true)
                return
            }
        }
    }

    /**
     * Reports a missing pool, a throwing acquire and an empty pool, returning null in each case.
     * Each successful acquisition gets a new token object, which is compared by identity in
     * dispatchPlayerCallback.
     */
    private fun acquirePlayer(role: PlayerRole): AcquiredPlayer? {
        val pool = playerPool
        if (pool == null) {
            failureReporter.report(role.poolUnavailableFailure(), null)
            return null
        }
        val player = try {
            pool.acquire()
        } catch (t: Exception) {
            failureReporter.report(role.poolExceptionFailure(), t)
            return null
        }
        if (player == null) {
            failureReporter.report(role.poolUnavailableFailure(), null)
            return null
        }
        val token = Any()
        bindings[player] = PlayerBinding(role = role, callbackToken = token)
        return AcquiredPlayer(player = player, callbackToken = token)
    }

    /**
     * Safe to call when no cycle is active: cycle.end then returns false, no stop observer fires,
     * and cycle.reset is used instead of resetIfEnded.
     */
    private fun endCycle(reason: PreviewCycleEndReason, notifyPlayStop: Boolean) {
        val ended = cycle.end(reason)
        if (ended) {
            publishState()
        }
        // The observer is captured before onPlayStop is cleared below, and it is invoked last, so
        // it already sees the reset state.
        val observer = if (ended && notifyPlayStop) onPlayStop else null

        // Cancelling the scope first drops pending player callbacks and the timeout job before the
        // players are torn down.
        scope?.cancel()
        scope = null
        // Iterates over a copy because releasePlayer removes entries from bindings. This runs
        // before playerPool is cleared, so the players can still go back to the pool.
        bindings.keys.toList().forEach { player ->
            releasePlayer(player)
        }
        bindings.clear()
        bufferingViews.clear()
        playerPool = null
        videoContainerProvider = null
        liveContainersProvider = null
        onPlayStop = null
        pictureRatioNum = 0
        showInCenter = false
        liveContainerCount = 0

        if (ended) {
            cycle.resetIfEnded()
        } else {
            cycle.reset()
        }
        publishState()
        observer?.invoke()
    }

    /**
     * A video first frame moves the cycle to video playing. With three live containers, the first
     * two first frames only add their players to bufferingViews, and the third one starts live
     * playing.
     */
    private fun handleFirstFrame(player: BralefenPlayView) {
        when (bindings[player]?.role) {
            PlayerRole.VIDEO -> {
                cycle.startVideoPlaying()
                publishState()
            }

            PlayerRole.LIVE -> {
                bufferingViews += player
                // Live playback starts only once every live container has rendered its first frame.
                val liveViews = bindings.filterValues { it.role == PlayerRole.LIVE }.keys
                if (liveViews.size == liveContainerCount && liveViews.all { it in bufferingViews }) {
                    cycle.startLivePlaying()
                    publishState()
                }
            }

            null -> Unit
        }
    }

    /**
     * Video buffering pauses the preview and handleBufferingStop resumes it. A live player that
     * buffers before its first frame is ignored, but buffering after that ends the whole cycle.
     */
    private fun handleBufferingStart(player: BralefenPlayView) {
        when (bindings[player]?.role) {
            PlayerRole.VIDEO -> {
                cycle.pauseVideo()
                publishState()
            }

            PlayerRole.LIVE -> {
                if (player in bufferingViews) {
                    endCycle(PreviewCycleEndReason.LIVE_BUFFERING, notifyPlayStop = true)
                }
            }

            null -> Unit
        }
    }

    private fun handleBufferingStop(player: BralefenPlayView) {
        when (bindings[player]?.role) {
            PlayerRole.VIDEO -> {
                cycle.startVideoIfReady()
                publishState()
            }

            PlayerRole.LIVE,
            null,
            -> Unit
        }
    }

    /**
     * An erroring player is discarded rather than pooled. A video error still falls back to live
     * when switchToLive allows it.
     */
    private fun handleError(player: BralefenPlayView) {
        when (bindings[player]?.role) {
            PlayerRole.VIDEO -> {
                discardPlayer(player)
                if (cycle.switchToLive()) {
                    publishState()
                    startLiveCycle()
                } else {
                    endCycle(PreviewCycleEndReason.VIDEO_START_FAILED, notifyPlayStop = true)
                }
            }

            PlayerRole.LIVE -> {
                discardPlayer(player)
                endCycle(PreviewCycleEndReason.LIVE_ERROR, notifyPlayStop = true)
            }

            null -> Unit
        }
    }

    private fun handleCompleted(player: BralefenPlayView) {
        when (bindings[player]?.role) {
            PlayerRole.VIDEO -> endCycle(PreviewCycleEndReason.VIDEO_COMPLETED, notifyPlayStop = true)
            PlayerRole.LIVE -> endCycle(PreviewCycleEndReason.LIVE_COMPLETED, notifyPlayStop = true)
            null -> Unit
        }
    }

    /**
     * Returns early for players not in bindings, which makes repeated releases harmless. When no
     * pool is stored, the player is detached but not pooled.
     */
    private fun releasePlayer(player: BralefenPlayView) {
        bindings.remove(player) ?: return
        bufferingViews -= player
        player.detach()
        playerPool?.release(player)
    }

    private fun discardPlayer(player: BralefenPlayView) {
        bindings.remove(player) ?: return
        bufferingViews -= player
        player.detach()
    }

    /**
     * The listener is cleared first, so callbacks fired during teardown do not reach this
     * controller. The view is removed from its parent before playback stops.
     */
    private fun BralefenPlayView.detach() {
        setPlayStateListener(null)
        setActive(false)
        val parent = parent
        if (parent is ViewGroup) {
            parent.removeView(this)
        }
        stopPlayback()
    }

    /**
     * The callback is posted onto the cycle scope, which is on the main thread by default. Between
     * cycles the scope is null and the callback is dropped.
     */
    private fun BralefenPlayView.dispatchPlayerCallback(token: Any, callback: () -> Unit) {
        scope?.launch {
            // Ignore callbacks from a player that was released or rebound after this listener was created.
            if (bindings[this@dispatchPlayerCallback]?.callbackToken === token) {
                callback()
            }
        }
    }

    private fun publishState() {
        mutableState.value = cycle.state
    }

    /**
     * The delay is clamped at zero: with a deadline of 61000 and a clock reading of 1000 it waits
     * 60000 ms, and a deadline already past fires at once. The job dies with the scope when the
     * cycle ends first.
     */
    private fun scheduleTimeout() {
        val currentScope = scope ?: return
        val deadline = cycle.snapshot()?.deadlineElapsedRealtime ?: return
        val delayMillis = (deadline - elapsedRealtime()).coerceAtLeast(0L)
        currentScope.launch {
            delay(delayMillis)
            endCycle(PreviewCycleEndReason.TIMEOUT, notifyPlayStop = true)
        }
    }

    /**
     * Maps a player role to the failure reported when pool.acquire throws.
     */
    private fun PlayerRole.poolExceptionFailure(): HotPreviewStartFailure {
        return when (this) {
            PlayerRole.VIDEO -> HotPreviewStartFailure.VIDEO_PLAYER_POOL_EXCEPTION
            PlayerRole.LIVE -> HotPreviewStartFailure.LIVE_PLAYER_POOL_EXCEPTION
        }
    }

    /**
     * Maps a player role to the failure reported when no pool is stored or the pool has no free
     * player.
     */
    private fun PlayerRole.poolUnavailableFailure(): HotPreviewStartFailure {
        return when (this) {
            PlayerRole.VIDEO -> HotPreviewStartFailure.VIDEO_PLAYER_POOL_UNAVAILABLE
            PlayerRole.LIVE -> HotPreviewStartFailure.LIVE_PLAYER_POOL_UNAVAILABLE
        }
    }

    /**
     * Decides which handler branch a player callback takes.
     */
    private enum class PlayerRole {
        VIDEO,
        LIVE,
    }

    /**
     * Stored per player in bindings; the token ties listener callbacks to this particular
     * acquisition.
     */
    private class PlayerBinding(
        val role: PlayerRole,
        val callbackToken: Any,
    )

    /**
     * Return value of acquirePlayer, carrying the token that the new listener must be built with.
     */
    private class AcquiredPlayer(
        val player: BralefenPlayView,
        val callbackToken: Any,
    )

    /**
     * Every override forwards through dispatchPlayerCallback with this listener's token, so
     * callbacks from a stale acquisition never reach the handlers.
     */
    private inner class IdentityPlayStateListener(
        private val player: BralefenPlayView,
        private val callbackToken: Any,
    ) : BralefenPlayView.SimpleOnPlayStateListener() {
        override fun onPlayFirstFrame() {
            player.dispatchPlayerCallback(callbackToken) { handleFirstFrame(player) }
        }

        override fun onBufferingStart() {
            player.dispatchPlayerCallback(callbackToken) { handleBufferingStart(player) }
        }

        override fun onBufferingStop() {
            player.dispatchPlayerCallback(callbackToken) { handleBufferingStop(player) }
        }

        override fun onError(what: Int, extra: Int) {
            player.dispatchPlayerCallback(callbackToken) { handleError(player) }
        }

        override fun onPlayCompelete() {
            player.dispatchPlayerCallback(callbackToken) { handleCompleted(player) }
        }
    }

    companion object {
        /**
         * SupervisorJob keeps one failing child from cancelling the timeout or other callbacks.
         * Main.immediate runs the work without a re-post when the caller is already on the main
         * thread.
         */
        private fun createDefaultScope(): CoroutineScope {
            return CoroutineScope(SupervisorJob() + Dispatchers.Main.immediate)
        }
    }
}
