/*
 * Extension helpers that turn a click, a key press or select-all into the raw down and up input
 * calls the session expects.
 */
@file:JvmName("TcrMockAgentKt")

package com.bralefen.tcr

import com.tencent.tcr.sdk.api.Keyboard
import com.tencent.tcr.sdk.api.Mouse

/**
 * Moves to the target first, so the press and release land at (x, y).
 */
fun Mouse.clickAt(x: Int, y: Int) {
    onMouseMoveTo(x, y)
    onMouseKey(Mouse.KeyType.LEFT, true)
    onMouseKey(Mouse.KeyType.LEFT, false)
}

fun Keyboard.press(keyCode: Int) {
    onKeyboard(keyCode, true)
    onKeyboard(keyCode, false)
}

// Ctrl (17) + A (65)
fun Keyboard.selectAll() {
    // Both keys go down before either is released, so the target sees the two keys held together.
    onKeyboard(17, true)
    onKeyboard(65, true)
    onKeyboard(17, false)
    onKeyboard(65, false)
}
