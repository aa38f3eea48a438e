/*
 * Replays batches of mock input events on a cloud session. Each call to onMockEvent pushes one
 * batch into a shared flow. A single coroutine started by start flattens the batches and applies
 * each event in order to the session's mouse, keyboard or paste call, then waits for that event's
 * delay. start must be collecting before batches are sent, because a shared flow with no
 * subscribers and no replay drops what is emitted.
 */
package com.bralefen.tcr

import com.tencent.tcr.sdk.api.Keyboard
import com.tencent.tcr.sdk.api.Mouse
import com.tencent.tcr.sdk.api.TcrSession
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.transform
import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.launch

class TcrMockAgent(
    private val session: TcrSession,
    private val scope: CoroutineScope
) {
    /**
     * Lazy, so the session's mouse and keyboard are only read when the first event that needs them
     * is dispatched.
     */
    private val mouse: Mouse by lazy { session.mouse }
    private val keyboard: Keyboard by lazy { session.keyboard }

    /**
     * Holds up to 1000 pending batches. When the buffer is full, emitters suspend instead of
     * dropping batches.
     */
    private val eventFlow = MutableSharedFlow<List<TcrMockEvent>>(
        replay = 0,
        extraBufferCapacity = 1000,
        onBufferOverflow = BufferOverflow.SUSPEND
    )

    fun getSession(): TcrSession = session

    fun start() {
        // Every call launches another collector, and every collector receives every batch, so two
        // calls to start would apply each event twice.
        scope.launch {
            // Flattens each list into single events, so a slow event holds back the rest of its
            // batch and all later batches.
            eventFlow
                .transform { events ->
                    for (event in events) {
                        emit(event)
                    }
                }
                .collect { event ->
                    dispatchEvent(event)
                }
        }
    }

    fun onMockEvent(actions: List<TcrMockEvent>) {
        // Emits from a new coroutine, so the caller never blocks when the buffer is full.
        scope.launch {
            eventFlow.emit(actions)
        }
    }

    private suspend fun dispatchEvent(event: TcrMockEvent) {
        when (event) {
            is TcrMockEvent.Click -> mouse.clickAt(event.x, event.y)
            is TcrMockEvent.KeyStrokes -> keyboard.press(event.value)
            is TcrMockEvent.Paste -> {
                // Selects everything first, so the pasted text can overwrite the existing content.
                if (event.replace) {
                    keyboard.selectAll()
                }
                session.pasteText(event.value)
            }
        }
        // The wait comes after the action and is in milliseconds; a Click with delay 200 holds the
        // next event back for 200 ms.
        val waitDelay = when (event) {
            is TcrMockEvent.Click -> event.delay
            is TcrMockEvent.KeyStrokes -> event.delay
            is TcrMockEvent.Paste -> event.delay
        }
        // Zero or negative delays skip the wait.
        if (waitDelay > 0) {
            delay(waitDelay)
        }
    }

    companion object
}
