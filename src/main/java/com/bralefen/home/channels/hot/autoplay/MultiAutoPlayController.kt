/*
 * Runs a muted, timed preview of several live streams at once and publishes one shared state for
 * them through stateFlow. play() takes one pooled player per container, gives each a state
 * listener, starts the preview timer and moves the state to PREPARING. The two callbacks handed to
 * awaitListener then set PLAYING or STOP, and reaching STOP fires onPlayStop. stop() returns the
 * session's players to the pool and cancels its coroutines.
 */
package com.bralefen.home.channels.hot.autoplay

import android.view.ViewGroup
import androidx.core.util.Pools
import com.bralefen.bean.feed.LiveFeedExtPkInfo
import com.bralefen.home.channels.hot.autoplay.PlayingState.NOT_INIT
import com.bralefen.home.channels.hot.autoplay.PlayingState.PLAYING
import com.bralefen.home.channels.hot.autoplay.PlayingState.PREPARING
import com.bralefen.home.channels.hot.autoplay.PlayingState.STOP
import com.bralefen.play.BralefenPlayView
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.update

/**
 * previewDuration is in milliseconds because it goes straight to delay(), so the default 60000
 * ends a preview after 60 seconds; zero or less starts no timer.
 */
class MultiAutoPlayController(
    private val previewDuration: Int = 60000,
) {

    /** 播放器状态流 */
    val stateFlow = MutableStateFlow(NOT_INIT)
    /**
     * Scope of the current session, so one cancel in stop() ends the coroutines play() launched;
     * null after stop().
     */
    private var scope: CoroutineScope? = null

    /**
     * Players acquired for the current session, in container order; emptied once returned to the
     * pool.
     */
    private var playViews: List<BralefenPlayView> = emptyList()
    /**
     * Detaching first lets the pooled view go into another container later, since Android refuses
     * to add a view that still has a parent.
     */
    private fun releasePlayView(view: BralefenPlayView?, pool: Pools.Pool<BralefenPlayView>) =
        view?.let {
            (view.parent as? ViewGroup)?.removeView(view)
            view.stopPlayback()
            pool.release(view)
        }

    /**
     * Only rewinds the state; players and scope stay, and stop() then does nothing because
     * NOT_INIT is not active.
     */
    fun reset() {
        stateFlow.update { NOT_INIT }
    }

    fun play(
        playWrappers: List<AutoPlayContainer>,
        pool: Pools.Pool<BralefenPlayView>,
        onPlayStop: () -> Unit,
        pictureRatioNum: Int =0,
        showInCenter: Boolean = false,
    ) {
        // Refuses while a player still runs, in PREPARING or PLAYING, or for an empty list; e.g.
        // after stop() has released the players and left STOP, a new call goes through.
        if (playViews.any { it.isPlaying } || !canStop() || playWrappers.isEmpty()) {
            val hasPlaying = playViews.any { it.isPlaying }
            val canPlayState = canStop()
            "startPlay() called but can not play,hasPlaying:$hasPlaying,canPlayState:$canPlayState"
            return
        }
        val observeSize = playWrappers.size
        // A SupervisorJob keeps one failing child from cancelling the timer or the STOP watcher.
        val newScope = CoroutineScope(SupervisorJob() + Dispatchers.Default)
        val listeners = Array(observeSize) { PlayingStateListener() }
        observeState(newScope, *listeners)
        val newPlayViews = mutableListOf<BralefenPlayView>()
        playWrappers.forEachIndexed { index, it ->
            val newPlayView = pool.acquire()!!
            newPlayViews.add(newPlayView)
            addPlayView(
                container = it.container,
                playViewIndex = it.playViewIndex,
                playView = newPlayView,
                pkLiveInfo = LiveFeedExtPkInfo(
                    "",
                    it.sn,
                    it.usign,
                    it.pullUrl,
                    it.encode
                ),
                onPlayStateListener = listeners[index],
                previewDuration = previewDuration,
                pictureRatioNum = pictureRatioNum,
                showInCenter = showInCenter
            )
        }
        playViews = newPlayViews
        //预览时间结束自动停止
        waitPreviewDuration(newScope, previewDuration)
        // PREPARING is set after setup and before the STOP watcher starts, so a second play()
        // during setup still sees the old idle state; from here, play() is refused until STOP.
        stateFlow.update { PREPARING }
        // UNDISPATCHED subscribes before play() returns, so an early STOP is not missed; finally
        // runs onPlayStop on STOP or on cancellation.
        newScope.launch(start = CoroutineStart.UNDISPATCHED) {
            try {
                stateFlow.first { it == STOP }
            } finally {
                onPlayStop.invoke()
            }
        }
        newScope.launch {
            stateFlow.collect {
                "playingState:$it"
            }
        }
        scope = newScope
    }

    /**
     * Only acts in PREPARING, PLAYING or STOP. STOP is published before the views are released and
     * the scope is cancelled; the STOP waiter still calls onPlayStop when it is cancelled.
     */
    fun stop(pool: Pools.Pool<BralefenPlayView>) {
        val state = stateFlow.value
        val canStopState = isStarted()
        "stopPlay() called with: position = $this,playView:$this,state:$state,canStopState:$canStopState"
        if (!isStarted()) {
            return
        }
        stateFlow.update { STOP }
        //释放所有播放器
        releaseAllPlayViews(pool)
        // Also ends the preview timer, which could otherwise set STOP during a later session.
        cancelScope()
        scope = null
    }

    companion object;

    private fun isStarted() = stateFlow.value.isActive()
    private fun canStop() = stateFlow.value.isStoppable()
    private fun releaseAllPlayViews(playViewPool: Pools.Pool<BralefenPlayView>) {
        playViews.forEach {
            releasePlayView(it, playViewPool)
        }
        playViews = emptyList()
    }

    private fun observeState(
        scope: CoroutineScope,
        vararg listeners: PlayingStateListener
    ) {
        scope.awaitListener(
            { stateFlow.update { PLAYING } },
            { stateFlow.update { STOP } },
            *listeners
        )
    }

    private fun waitPreviewDuration(
        scope: CoroutineScope,
        previewDuration: Int
    ) {
        if (previewDuration <= 0) return
        scope.launch {
            delay(previewDuration.toLong())
            stateFlow.update { STOP }
        }
    }

    private fun cancelScope() {
        scope?.let { if (it.isActive) it.cancel() }
    }
}
