/*
 * Process-wide flow with no replay; past ten buffered events, emitting drops the oldest instead of
 * suspending.
 */
@file:JvmName("WatchList2EventKt")

package com.bralefen.detail.watch

import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.flow.MutableSharedFlow

val eventFlow = MutableSharedFlow<WatchList2Event>(
    replay = 0,
    extraBufferCapacity = 10,
    BufferOverflow.DROP_OLDEST
)
