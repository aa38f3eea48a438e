/*
 * Holds one process-wide MutableStateFlow of LiveClearState, and getState returns that mutable
 * flow itself, so any caller can both read and change it.
 */
package com.bralefen.detail.watch.live.biz

import com.bralefen.detail.watch.live.biz.clear.LiveClearState
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.update

/**
 * live 全局配置状态管理
 */
object LiveGlobalStateManager {
    private var state: MutableStateFlow<LiveClearState> = MutableStateFlow(LiveClearState(false))
    fun getState(): MutableStateFlow<LiveClearState> {
        return state
    }

    fun reset() {
        state.update { LiveClearState(false, false) }
    }
}
