/*
 * Identifies sources that can suppress supplementary keyboard heights while active.
 */
package com.bralefen.detail.watch.live.biz.keyboard

internal enum class LiveKeyboardCoveredSource {
    MESSAGE_INPUT
}
