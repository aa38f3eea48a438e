/*
 * Sealed set of input actions to replay: a key stroke, a tap at x,y, or pasted text, each with a
 * delay.
 */
package com.bralefen.tcr

/**
 * 需要模拟的动作
 * 1.点击
 * 2.键盘
 * 3.粘贴
 */
sealed class TcrMockEvent {
    data class KeyStrokes(val value: Int, val delay: Long) : TcrMockEvent()
    data class Click(val x: Int, val y: Int, val delay: Long) : TcrMockEvent()
    data class Paste(val value: String, val replace: Boolean, val delay: Long) : TcrMockEvent()
}
