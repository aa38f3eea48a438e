package com.bralefen.lifecycle

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.repeatOnLifecycle
import kotlinx.coroutines.CoroutineScope

/**
 * Runs block each time the owner's lifecycle reaches state and cancels it when the lifecycle falls
 * below; returns when the owner is destroyed (or the calling coroutine is cancelled).
 */
suspend fun LifecycleOwner.repeatOnLifecycleState(
    state: Lifecycle.State,
    block: suspend CoroutineScope.() -> Unit
) = repeatOnLifecycle(state, block)
