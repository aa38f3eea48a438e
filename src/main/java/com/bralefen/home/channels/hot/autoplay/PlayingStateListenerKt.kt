/*
 * Starts a coroutine that waits until every listener is playing, calls onPlay, then calls onStop
 * when the first listener stops. The function itself returns at once.
 */
@file:JvmName("PlayingStateListenerKt")

package com.bralefen.home.channels.hot.autoplay

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.launch
import kotlinx.coroutines.selects.select

/**
 * Calls [onPlay] once every listener is playing, then [onStop] as soon as any of them stops.
 */
fun CoroutineScope.awaitListener(
    onPlay: () -> Unit,
    onStop: () -> Unit,
    vararg listener: PlayingStateListener
) {
    launch {
        listener.map { async { it.awaitPlaying() } }.awaitAll()
        onPlay()
        val stopJobs = listener.map { async { it.awaitStop() } }
        try {
            select {
                stopJobs.forEach { job ->
                    job.onAwait { }
                }
            }
            onStop()
        } finally {
            // Cancels the remaining stop waits, also when the scope is cancelled before anything
            // stops.
            stopJobs.forEach { it.cancel() }
        }
    }
}
