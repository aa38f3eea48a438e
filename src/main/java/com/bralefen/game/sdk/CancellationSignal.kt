/*
 * Lets work poll for cancellation or register an action to run on cancel.
 */
package com.bralefen.game.sdk

interface CancellationSignal {
    val isCancelled: Boolean
    fun onCancel(action: Runnable)
}
