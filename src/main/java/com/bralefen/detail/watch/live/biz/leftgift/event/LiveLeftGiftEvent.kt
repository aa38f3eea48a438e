/*
 * Sealed events for the left gift list: a singleton clear signal and a keyboard height change.
 */
package com.bralefen.detail.watch.live.biz.leftgift.event

sealed class LiveLeftGiftEvent {
    /**
     * 清除左侧礼物列表
     */
    object LiveLeftGiftClearEvent : LiveLeftGiftEvent()

    /**
     * 键盘弹出-键盘高度
     */
    data class SoftKeyboardMeasureChangedEvent(val height: Int) : LiveLeftGiftEvent()
}
