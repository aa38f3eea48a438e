/*
 * Connects a LiveGradualFlyFragment to an event stream. config delivers one initial event once the
 * view lifecycle reaches RESUMED and then collects the flow only while resumed. dispatchEvent
 * routes each event to onFlyMsg or clear.
 */
package com.bralefen.detail.watch.live.biz.gradualfly

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import androidx.lifecycle.withResumed
import com.bralefen.detail.watch.live.biz.gradualfly.event.LiveGradualFlyChatEvent
import com.bralefen.detail.watch.live.biz.gradualfly.event.LiveGradualFlyClearEvent
import com.bralefen.detail.watch.live.biz.gradualfly.event.LiveGradualFlyEvent
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.launch

/**
 * Call this only after the view exists, because viewLifecycleOwner is unavailable before
 * onCreateView. Collection is cancelled when the view leaves RESUMED, and a new collect starts
 * each time it resumes.
 */
fun LiveGradualFlyFragment.config(firstFly: LiveGradualFlyEvent, flyFlow: Flow<LiveGradualFlyEvent>) {
    val lifecycleOwner = viewLifecycleOwner

    lifecycleOwner.lifecycleScope.launch {
        // The initial event is dispatched once, before the repeating collection starts.
        lifecycleOwner.lifecycle.withResumed {
            dispatchEvent(firstFly)
        }
        lifecycleOwner.repeatOnLifecycle(Lifecycle.State.RESUMED) {
            flyFlow.collect {
                dispatchEvent(it)
            }
        }
    }

}

fun LiveGradualFlyFragment.dispatchEvent(event: LiveGradualFlyEvent) {
    when(event) {
        is LiveGradualFlyChatEvent -> onFlyMsg(event.flyMsg)
        LiveGradualFlyClearEvent -> clear()
    }

}
