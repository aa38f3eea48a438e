/*
 * Turns a callback-style HTTP start function into a suspend call that returns the first delivered
 * value and cancels the task if the coroutine is cancelled.
 */
package com.bralefen.network

import java.util.concurrent.atomic.AtomicBoolean
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlinx.coroutines.suspendCancellableCoroutine

suspend fun <T> awaitHttpResult(start: ((T) -> Unit) -> HttpTask?): T = suspendCancellableCoroutine { c ->

    // guards against resuming the continuation more than once
    val resumed = AtomicBoolean(false)

    val task = start { value ->
        if (resumed.compareAndSet(false, true)) {

            c.resume(value)
        }
    }

    c.invokeOnCancellation {
        task?.cancel()
    }

    // A null task means nothing was enqueued, so the call fails unless the callback already
    // resumed synchronously.
    if (task == null && resumed.compareAndSet(false, true)) {
        c.resumeWithException(
            IllegalStateException("HTTP request was not enqueued")
        )
    }
}
