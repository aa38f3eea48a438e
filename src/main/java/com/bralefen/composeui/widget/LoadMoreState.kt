package com.bralefen.composeui.widget

import androidx.compose.runtime.Immutable

/** 列表加载更多 */
@Immutable
sealed interface LoadMoreState {
    /** 空闲 */
    data object Idle : LoadMoreState

    /** 加载中 */
    data object Loading : LoadMoreState

    /** 全部加载完成 */
    data object End : LoadMoreState

    /** 错误 */
    data class Error(
        val message: String? = null // 错误信息
    ) : LoadMoreState
}
