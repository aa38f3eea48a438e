/*
 * Provides a cancellation signal with a random id. Its callbacks run once, when drainCallbacks
 * first cancels it.
 */
package com.bralefen.game.sdk.internal

import com.bralefen.game.sdk.CancellationSignal

import java.util.UUID
import java.util.concurrent.atomic.AtomicBoolean

internal class OperationToken : CancellationSignal {
    val id: String
    private val callbacks = ArrayList<Runnable>()
    private val cancelled = AtomicBoolean()

    init {
        id = UUID.randomUUID().toString()
    }

    fun drainCallbacks(dispatch: (Runnable) -> Unit = { it.run() }) {
        // Only the first call cancels and drains; later calls return at once. The drained
        // callbacks run outside the lock, together in one Runnable handed to dispatch.
        if (!cancelled.compareAndSet(false, true)) return
        val drained = synchronized(callbacks) {
            val snapshot = callbacks.toList()
            callbacks.clear()
            snapshot
        }
        if (drained.isNotEmpty()) dispatch(Runnable { drained.forEach(::runSafely) })
    }

    fun throwIfCancelled() {
        ContentHttp.checkCancelled(this)
    }

    override val isCancelled: Boolean get() = cancelled.get()

    override fun onCancel(action: Runnable) {
        // The flag is read under the same lock that drainCallbacks takes for its snapshot. So each
        // action is either added to the list or run here at once, never both.
        val runImmediately =
            synchronized(callbacks) { if (cancelled.get()) true else { callbacks.add(action); false } }
        if (runImmediately) runSafely(action)
    }

    private fun runSafely(action: Runnable) {
        try {
            action.run()
        } catch (_: Exception) {
        }
    }
}
