/*
 * Picks the background for a room from a preview value, then the room's own info, then a default,
 * and publishes it as a state flow that starts at the default and collects eagerly in the given
 * scope. Callers swap the room-info source with setProomInfoFlow and override it with
 * setPreviewBackground.
 */
package com.bralefen.detail.watch.live.video

import com.engine.logfile.logMessage
import com.bralefen.bean.feed.PRoomBean
import com.bralefen.detail.watch.live.dyview.DyBackground
import com.bralefen.detail.watch.live.dyview.getDefaultBackground
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.flatMapLatest
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.flow.update

class PRoomBackgroundDispatcher(private val scope: CoroutineScope) {
    /**
     * Null until setProomInfoFlow is first called.
     */
    private val proomInfoFlowState = MutableStateFlow<Flow<PRoomBean>?>(null)

    // Without a source flow a single null is emitted so the background still falls back to the default.
    private val unifiedFlow = proomInfoFlowState.flatMapLatest { it ?: flowOf(null) }.onEach {
        "unifiedFlow:$it"
    }
    private val previewBackgroundState = MutableStateFlow<DyBackground?>(null)

    /**
     * Re-evaluated whenever either input changes; clearing the preview with null makes the room's
     * background, or the default, show again.
     */
    val backgroundState = combine(previewBackgroundState, unifiedFlow) { previewBackground, proomInfo ->
        previewBackground ?: proomInfo?.toDyBackground() ?: getDefaultBackground()
    }.onEach {
        logMessage("PRoomBackground","backGroundFlow: $it")
    }.stateIn(scope, SharingStarted.Eagerly, getDefaultBackground())

    /**
     * flatMapLatest stops collecting the previous source once a new one is set, so only the latest
     * room's info counts.
     */
    fun setProomInfoFlow(proomInfoFlow: Flow<PRoomBean>) {
        this.proomInfoFlowState.update { proomInfoFlow }
    }
    fun setPreviewBackground(event: DyBackground?) {
        "previewBackground: $event"
        previewBackgroundState.update { event }
    }

    companion object
}

private fun PRoomBean.toDyBackground(): DyBackground? {
    return when {
        // Video is checked first, so it wins when both are present.
        !background_video.isNullOrEmpty() -> DyBackground.VideoBackground(background_video, 2, true, 1, false)
        !background.isNullOrEmpty() -> DyBackground.ImageBackground(background, false, false)
        else -> null
    }
}
