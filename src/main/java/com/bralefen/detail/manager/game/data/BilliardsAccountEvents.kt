/*
 * Turns account events from the shared event bus into a cold Flow of logout flags, where each
 * collector registers its own observer and unregisters it when collection ends.
 */
package com.bralefen.detail.manager.game.data

import com.bralefen.manager.EventBusManager
import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.callbackFlow

fun accountEvents(): Flow<Boolean> = callbackFlow {
    val closeable = observeAccount { logout ->
        trySend(logout)
    }
    // Keeps the channel open until the collector cancels.
    awaitClose { closeable.close() }
}

fun observeAccount(changed: (Boolean) -> Unit): AutoCloseable {
    val eventBus = EventBusManager.getInstance().getEventBus()
    val observer = BilliardsAccountObserver(changed)
    eventBus.register(observer)
    return AutoCloseable {
        eventBus.unregister(observer)
    }
}
