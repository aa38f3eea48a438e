/*
 * Tracks whether the live stream for relateId has ended while the page is visible, and publishes
 * the result through closeFlow; container state changes are passed on to containerManager. On
 * construction a coroutine in viewModelScope collects visibleFlow, and each true value starts
 * checkLiveStatus, which queries batchCheckLiveStatus and then polls every 10 seconds until the
 * stream reads as closed or the page stops being visible.
 */
package com.bralefen.detail.watch

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.engine.logfile.logMessage
import com.bralefen.detail.watch.live.LiveWatchContainerState
import com.bralefen.detail.watch.live.LiveWatchContainerStateManagerImpl
import com.bralefen.detail.watch.live.preview.batchCheckLiveStatus
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch

/**
 * 直播与动态观看页的视图模型
 *
 * 页面可见时定时检查直播是否已关闭，并通过 closeFlow 通知
 */
class LiveAndDynamicWatchViewModel(
    private val app: Application,
    private val relateId: String,
    private val containerManager: LiveWatchContainerStateManagerImpl = LiveWatchContainerStateManagerImpl()
) : AndroidViewModel(app) {
    val containerState: MutableStateFlow<LiveWatchContainerState> = containerManager.getState()
    val visibleFlow = MutableStateFlow(true)
    val closeFlow = MutableStateFlow(false)
    var isPreVisible: Boolean = false
        set(value) {
            field = value
        }
    private var checkCount = 0L

    init {
        launchPreVisibleCheck(viewModelScope)
    }

    /**
     * Runs inside the visibleFlow collector and suspends it, so visibility changes during polling
     * are noticed only through the visibleFlow.value checks here.
     */
    private suspend fun checkLiveStatus() {
        val id = this.relateId
        if (!visibleFlow.value) return
        val deferred = batchCheckLiveStatus(listOf(id))
        // A missing entry defaults to 0; status 0 counts as closed, any other value as still live.
        var status = deferred[id] ?: 0
        var videoState = status == 0
        while (visibleFlow.value) {
            logMessage(
                TAG,
                "checkLiveStatus,id:$id isClose:$videoState ,num = $checkCount"
            )
            // Each round publishes the latest result, and the loop ends after the first closed
            // reading.
            closeFlow.value = videoState
            if (videoState) {
                break
            }
            // 直播未关闭时每10秒重新查询一次
            delay((10 * 1000).toLong())
            // Visibility is checked again after the wait so that a hidden page makes no further
            // query.
            if (!visibleFlow.value) return
            status = batchCheckLiveStatus(listOf(id))[id] ?: 0
            videoState = status == 0
        }
    }


    private fun launchPreVisibleCheck(scope: CoroutineScope): Job = scope.launch {
        visibleFlow.collect { value ->
            if (value) {
                checkLiveStatus()
            }
        }
    }

    /**
     * 设置主从状态
     */
    fun setPrimary(asPrimary: Boolean) {
        containerManager.setPrimary(asPrimary)
    }

    fun activate() {
        containerManager.hide()
    }

    fun deactivate() {
        containerManager.show()
    }

    fun release() {
        containerManager.peek()
    }

    companion object {
        private const val TAG = "LiveAndDynamicWatchViewModel"
    }
}
