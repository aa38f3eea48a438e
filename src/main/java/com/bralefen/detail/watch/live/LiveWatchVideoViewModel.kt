/*
 * Keeps three pieces of screen state in MutableStateFlows, and each setter replaces the whole
 * value. The audio flag starts false. The container size and the landscape video size both start
 * at 0x0 until a caller reports real dimensions. Collectors see a new value only when it differs
 * from the current one.
 */
package com.bralefen.detail.watch.live

import android.app.Application
import android.util.Log
import android.util.Size
import androidx.lifecycle.AndroidViewModel
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.update

class LiveWatchVideoViewModel(
    private val app: Application,
) : AndroidViewModel(app) {
    // 音频是否开启
    val audioOnFlow = MutableStateFlow(false)

    fun setAudioOn(on: Boolean) {
        audioOnFlow.update {
            on
        }
    }

    // 容器尺寸
    val containerSizeFlow = MutableStateFlow(Size(0, 0))
    fun updateContainerSize(width: Int, height: Int) {
        containerSizeFlow.update {
            Size(width, height)
        }
    }

    // 横屏视频
    val landSizeFlow = MutableStateFlow(Size(0, 0))
    /**
     * Logs every call at error level, repeats included, and then stores the size. The flow drops a
     * size equal to the one it already holds.
     */
    fun updateVideoLand2(width: Int, height: Int) {
        Log.e("LiveWatchVideoViewModel", "updateVideoLand() called with: width = $width,height:$height")
        landSizeFlow.update {
            Size(width, height)
        }
    }
}
