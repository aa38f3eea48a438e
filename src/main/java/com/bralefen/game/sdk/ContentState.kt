/*
 * Lists content preparation stages from checking through launching, plus ready and two error
 * kinds.
 */
package com.bralefen.game.sdk

enum class ContentState {
    CHECKING,
    DOWNLOADING,
    VERIFYING,
    INSTALLING,
    LAUNCHING,
    READY,
    RETRYABLE_ERROR,
    TERMINAL_ERROR
}
