package com.bralefen.imchat.api2

/**
 * Runs the block directly in the caller's coroutine context.
 */
internal suspend fun runOnUserScope(block: suspend () -> Unit) {
    block()
}
