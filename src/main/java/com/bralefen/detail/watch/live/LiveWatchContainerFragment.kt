package com.bralefen.detail.watch.live

import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import com.bralefen.detail.watch.live.sync.RoomSync
import com.bralefen.detail.watch.live.sync.logSyncMap
import com.bralefen.detail.watch.live.sync.saveSyncMap
import com.prinono.zego.SyncValue
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.launch

class LiveWatchContainerFragment : Fragment() {

    private val liveWatchViewModel by viewModels<LiveWatchViewModel>()

    private val containerViewModel by viewModels<LiveWatchContainerViewModel>()

    private fun prepareRoomSync() {
        val syncPush: suspend (SyncValue) -> Unit = { _ -> }
    }

    private fun processContainerState() {
        lifecycleScope.launch {
            // Collection stops below STARTED and restarts on return, re-applying the latest
            // combined state.
            repeatOnLifecycle(Lifecycle.State.STARTED) {
                // combine emits nothing until each of the four flows has emitted once, then
                // re-runs on any change.
                combine(
                    liveWatchViewModel.containerState,
                    liveWatchViewModel.isPause,
                    liveWatchViewModel.pauseLive,
                    liveWatchViewModel.privacy
                ) { containerState, isPause, pauseLive, privacy ->
                    "containerState:$containerState,isPause:$isPause,pauseLive:$pauseLive,privacy:$privacy,position:${getPosition()}"
                    // && binds tighter than ||, so privacy forces hiding only when not PREVIEWING,
                    // while isPause or pauseLive always hide the live view and show LOADING.
                    if (isPause || pauseLive || privacy && containerState != LiveWatchContainerState.PREVIEWING) {
                        hideLive()
                        showWatchState(LiveWatchState.LOADING)
                    } else {
                        when (containerState) {
                            LiveWatchContainerState.HIDE -> hideLive()
                            LiveWatchContainerState.PREVIEWING -> setPeek(false)
                            LiveWatchContainerState.PEEKING -> setPeek(true)
                            LiveWatchContainerState.VISIBLE -> {
                                // Runs on every emission while VISIBLE, including ones caused by
                                // the other three flows.
                                liveWatchViewModel.onContainerVisible()
                                setPeek(false)
                            }
                        }
                    }
                }.collect()
            }
        }
    }

    private fun saveSyncInDebug(sync: RoomSync, time: Long) {
        lifecycleScope.launch {
            // Snapshots under one time are numbered 1, 2, 3… in emission order.
            var index = 1L
            sync.syncStates.collect {
                logSyncMap(it)
                saveSyncMap(time, index++, it)
            }
        }
    }

}
