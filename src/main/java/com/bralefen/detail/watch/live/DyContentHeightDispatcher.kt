package com.bralefen.detail.watch.live

import com.bralefen.detail.watch.live.dyview.DyUiControl
import kotlinx.coroutines.flow.StateFlow

/**
 * 观看页动态内容区高度的统一分发器，提供高度流。
 */
interface DyContentHeightDispatcher: DyUiControl {
    /**
     * 内容区高度流
     */
    val contentHeightFlow: StateFlow<Int>
}
