/*
 * Routes three incoming flows into the watch fragment: chat items go to watchSubscriptControl,
 * each sync value goes to handleActivityNewSync along with LashouSubscriptManager's sync time, and
 * push-activity events update watchSubscriptControl.
 */
package com.prinono.zego.subscript

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope

import com.bralefen.bean.chat.BaseChat
import com.bralefen.detail.watch.live.biz.watchsubscript.LiveWatchSubscriptEvent
import com.bralefen.lashou.LashouSubscriptManager
import com.bralefen.lifecycle.repeatOnResumed
import com.prinono.zego.SyncValue

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.launch

fun WatchSubscriptFragment.config(
    subscriptFlow: Flow<BaseChat>,
    activitySyncFlow: Flow<SyncValue>,
    subscriptEventFlow: SharedFlow<LiveWatchSubscriptEvent>
) {
    // Each flow gets its own launch because collect suspends until the flow ends, so one coroutine
    // would never reach the later collectors.
    lifecycleScope.launch {
        repeatOnResumed(Lifecycle.State.CREATED) {
            subscriptFlow.collect { baseChat ->
                watchSubscriptControl.handleChateBean(baseChat)
            }
        }
    }
    lifecycleScope.launch {
        repeatOnResumed(Lifecycle.State.CREATED) {
            activitySyncFlow.collect {
                // The sync time is read again for every emitted value, not once at setup.
                handleActivityNewSync(
                    LashouSubscriptManager.getInstance().getSyncTime(),
                    it
                )
            }
        }
    }

    lifecycleScope.launch {
        repeatOnResumed(Lifecycle.State.CREATED) {
            subscriptEventFlow.collect {
                // Only UpdatePushActivityEvent is acted on; any other event passes through this
                // when without effect.
                when (it) {
                    is LiveWatchSubscriptEvent.UpdatePushActivityEvent -> {
                        watchSubscriptControl.updatePushActivity(it.subscript)
                    }
                }
            }
        }
    }
}
