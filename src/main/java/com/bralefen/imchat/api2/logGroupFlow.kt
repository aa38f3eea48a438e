/*
 * Logs debounced group-session updates; suspends while collecting and returns at once if the flow
 * is null.
 */
package com.bralefen.imchat.api2

suspend fun logGroupFlow() {
    with(ImSessionManager) {
        groupSessionFlow?.debounceListInfo()
            ?.collect(GroupSessionCollector)
    }
}
