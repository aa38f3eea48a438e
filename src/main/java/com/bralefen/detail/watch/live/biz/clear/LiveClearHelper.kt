/*
 * Wires flows into a LiveClearFragment through lifecycle-bound collectors in its lifecycleScope.
 * Income updates reach updateIncome only while resumed, whereas record-video and linking updates,
 * once started on first resume, keep flowing until the lifecycle is destroyed.
 */
package com.bralefen.detail.watch.live.biz.clear

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import androidx.lifecycle.withResumed

import com.bralefen.bean.chat.ChatRecordVideoState

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch

fun LiveClearFragment.config(
    incomeState: Flow<Long>
) {
    lifecycleScope.launch {
        launch {
            // Collection is cancelled on pause and restarted with a fresh collect on each resume.
            repeatOnLifecycle(Lifecycle.State.RESUMED) {
                incomeState.collect {
                    updateIncome(it)
                }
            }
        }
    }
}

fun LiveClearFragment.configRecordVideoEnable(
    recordEnabled: Boolean,
    giftFlow: Flow<ChatRecordVideoState>,
    linkingState: StateFlow<Boolean>,
) {
    lifecycleScope.launch {
        // Applies the initial state and starts the collectors once the fragment is resumed
        lifecycle.withResumed {
            setRecordEnabled(recordEnabled)
            launch {
                // CREATED keeps collecting while paused or stopped, so later gift states overwrite
                // the initial recordEnabled.
                repeatOnLifecycle(Lifecycle.State.CREATED) {
                    giftFlow.collect {
                        setRecordEnabled(it.record_video)
                    }
                }
            }
            launch {
                repeatOnLifecycle(Lifecycle.State.CREATED) {
                    linkingState.collect {
                        updateRecordVisibility(it)
                    }
                }
            }
        }
    }
}
