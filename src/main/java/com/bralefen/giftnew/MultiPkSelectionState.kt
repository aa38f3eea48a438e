package com.bralefen.giftnew

import androidx.annotation.Keep
import androidx.compose.runtime.internal.StabilityInferred

/**
 * 多人PK口径的接收者选择状态。
 *
 * 口径约束：
 * - 只能全选或单选其中一个，单选 uid 非空
 * - 可取消所有选择
 *
 * @property isSelectAll 是否全选
 * @property singleSelectedUid 单选某个接收者的 uid（已选 uid）
 */
@Keep
@StabilityInferred(parameters = 1)
data class MultiPkSelectionState(
    val isSelectAll: Boolean = false,
    val singleSelectedUid: String? = null
) {
    /** 是否为取消状态（全选和单选同时无效） */
    val isCleared: Boolean
        get() = !isSelectAll && singleSelectedUid == null
}
