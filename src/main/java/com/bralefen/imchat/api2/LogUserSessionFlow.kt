/*
 * Logs each userSessionFlow list; returns at once if the flow is null.
 */
package com.bralefen.imchat.api2

internal suspend fun logUserSessionFlow() {
    val flow = ImSessionManager.userSessionFlow
    with(ImSessionManager) {
        flow?.debounceListInfo()?.collect(LogAllSessionCollector)
    }
}
