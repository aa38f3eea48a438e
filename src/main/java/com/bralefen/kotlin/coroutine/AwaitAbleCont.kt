package com.bralefen.kotlin.coroutine

import kotlinx.coroutines.CompletableDeferred

/** A value that is set once and awaited until then; later sets are ignored. */
class AwaitAbleCont<T> {
    private val deferred = CompletableDeferred<T>()

    fun set(value: T) {
        deferred.complete(value)
    }

    suspend fun await(): T = deferred.await()

    @OptIn(kotlinx.coroutines.ExperimentalCoroutinesApi::class)
    fun get(): T? = if (deferred.isCompleted) deferred.getCompleted() else null

    fun isSet(): Boolean = deferred.isCompleted
}
