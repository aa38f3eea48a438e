/*
 * Logs each userTertiaryFlow list; returns at once when that flow is null.
 */
package com.bralefen.imchat.api2

internal suspend fun logUserTertiaryFlow() {
    val flow = ImSessionManager.userTertiaryFlow
    with(ImSessionManager) {
        flow?.debounceListInfo()?.collect(LogFriendSessionCollector)
    }
}
