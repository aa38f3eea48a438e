/*
 * Runs an action at most once across threads; later calls do nothing, even if the first action
 * threw.
 */
package com.bralefen.game.sdk.internal

import java.util.concurrent.atomic.AtomicBoolean

internal class AtomicClose {
    private val invoked = AtomicBoolean()

    fun runOnce(action: () -> Unit) {
        if (invoked.compareAndSet(false, true)) action()
    }
}
