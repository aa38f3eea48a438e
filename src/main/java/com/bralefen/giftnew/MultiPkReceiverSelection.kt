/*
 * Keeps the gift-receiver choice for a multi-PK panel as one immutable MultiPkSelectionState,
 * which each method replaces as a whole, so select-all and a single uid are never set together.
 * After the recipient list changes, restoreSelectionAfterListUpdate keeps the choice only if it
 * still fits the new list and otherwise clears it.
 */
package com.bralefen.giftnew

import androidx.annotation.Keep
import androidx.compose.runtime.internal.StabilityInferred

/**
 * 多人PK口径的礼物接收者选择管理器。
 *
 * 约束：
 * - 只能全选或单选其中一个，单选 uid 非空
 * - 可取消所有选择
 */
@Keep
@StabilityInferred(parameters = 0)
class MultiPkReceiverSelection {

    /** 当前选择状态 */
    var currentState: MultiPkSelectionState = MultiPkSelectionState()
        private set

    /**
     * 单选某个接收者。
     *
     * @param uid 被选中的用户 uid
     */
    fun selectSingleReceiver(uid: String) {
        currentState = MultiPkSelectionState(singleSelectedUid = uid)
    }

    /**
     * 切换全选/全不选。
     */
    fun toggleSelectAll() {
        // Toggling from a single selection sees isSelectAll false, so it selects all and drops
        // that uid.
        selectAll(!currentState.isSelectAll)
    }

    /**
     * 全选或全不选操作。
     *
     * @param isSelectAll 是否全选
     */
    fun selectAll(isSelectAll: Boolean) {
        currentState = MultiPkSelectionState(isSelectAll = isSelectAll)
    }

    /**
     * 取消所有选择。
     */
    fun clearSelection() {
        currentState = MultiPkSelectionState()
    }

    /**
     * 列表更新后恢复选择状态。
     *
     * - 全选模式：列表为空时退化为取消所有选择，非空保持全选
     * - 已选 uid：列表中仍存在则保持，否则退化为取消所有选择
     *
     * @param newList 更新后的接收者列表
     */
    fun restoreSelectionAfterListUpdate(newList: List<MultiPkRecipientDisplayItem>) {
        val state = currentState
        when {
            state.isSelectAll -> {
                currentState = if (newList.isEmpty()) {
                    // Select-all over an empty list falls back to the cleared state.
                    MultiPkSelectionState(isSelectAll = false, singleSelectedUid = null)
                } else {
                    state
                }
            }

            state.singleSelectedUid != null -> {
                val uid = state.singleSelectedUid
                // The match uses exact uid equality; for example, a selected "a" against a new
                // list holding only "b" clears the selection.
                val exists = newList.any { it.uid == uid }
                currentState = if (exists) state else {
                    MultiPkSelectionState(isSelectAll = false, singleSelectedUid = null)
                }
            }

            else -> {
                // A cleared state stays cleared whatever the new list holds.
                currentState = state
            }
        }
    }
}
