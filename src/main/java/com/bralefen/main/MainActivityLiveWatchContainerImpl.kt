/*
 * Implements LiveWatchContainer for MainActivity. It keeps the full-watch state in a single
 * MutableStateFlow that starts as not full with position -1. setWatchFull writes that state, and
 * rectFlow, fullStateFlow, isWatchFull and getMutableStateFlow read it. Entering full also starts
 * the live-room active pop checks.
 */
package com.bralefen.main

import android.graphics.Rect
import com.bralefen.R
import com.bralefen.detail.watch.live.LiveWatchContainer
import com.bralefen.detail.watch.live.LiveWatchFullState
import com.bralefen.main.activedialog.manager.ActiveDialogNet
import com.bralefen.main.activedialog.manager.ActiveDialogPopManager
import com.bralefen.main.activedialog.manager.ActivePopType
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.distinctUntilChangedBy
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

class MainActivityLiveWatchContainerImpl(private val mainActivity: MainActivity) : LiveWatchContainer {
    private val mutableStateFlow: MutableStateFlow<LiveWatchFullState> = MutableStateFlow(LiveWatchFullState(false, -1))
    /**
     * lazy delays the resources lookup until rectFlow maps a value or position is read. The
     * dimension is not touched when the container is built.
     */
    private val fragmentContainerViewHeight: Int by lazy {
        mainActivity.resources.getDimensionPixelSize(R.dimen.Z0)
    }
    /**
     * Full maps to an empty Rect(0,0,0,0). Not full maps to Rect(0,0,0,h), where h is the
     * dimension in pixels.
     */
    override val rectFlow: Flow<Rect?> = mutableStateFlow.map { state ->
        if (state.isFull)
            Rect()
        else
            Rect(0, 0, 0, fragmentContainerViewHeight)
    }

    override fun setWatchFull(isWatchFull: Boolean, position: Int) {
        // The pop calls run only when entering full, in the order request, scene update, then
        // check. Leaving full only changes state.
        if (isWatchFull) {
            ActiveDialogNet.requestActivePop(ActivePopType.LIVE_POP)
            ActiveDialogPopManager.updateScene(ActiveDialogPopManager.LIVEROOM_TAB, "all")
            ActiveDialogPopManager.startCheck(ActivePopType.LIVE_POP)
        }
        // Both fields change in one atomic update. Writing identical values emits nothing, because
        // StateFlow drops equal values.
        mutableStateFlow.update {
            it.copy(isFull = isWatchFull, requestPosition = position)
        }
    }

    fun isWatchFull(): Boolean {
        return mutableStateFlow.value.isFull
    }

    /**
     * Returns the container height, not the stored requestPosition.
     */
    override val position: Int
        get() = fragmentContainerViewHeight

    /**
     * Writes made through this flow skip the pop calls in setWatchFull.
     */
    fun getMutableStateFlow(): MutableStateFlow<LiveWatchFullState> {
        return mutableStateFlow
    }

    override val fullStateFlow: Flow<LiveWatchFullState>
        get() = mutableStateFlow

    fun observeLiveWatchState(
        mainActivity: MainActivity,
        onLiveWatchStateChanged: (Boolean) -> Unit
    ) {
        bindLiveWatchState(mainActivity, this, onLiveWatchStateChanged)
    }
}

/**
 * Written for the build: hands each change of the container's full state to [onLiveWatchStateChanged]
 * while the activity is started.
 */
internal fun bindLiveWatchState(
    mainActivity: MainActivity,
    container: MainActivityLiveWatchContainerImpl,
    onLiveWatchStateChanged: (Boolean) -> Unit
) {
    mainActivity.lifecycleScope.launch {
        mainActivity.repeatOnLifecycle(Lifecycle.State.STARTED) {
            // On every restart the StateFlow replays the current state, so the callback gets the
            // current isFull again. Changes to requestPosition alone are filtered out.
            container.fullStateFlow.distinctUntilChangedBy { it.isFull }.collect { onLiveWatchStateChanged(it.isFull) }
        }
    }
}
