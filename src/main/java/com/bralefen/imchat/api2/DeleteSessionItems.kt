/*
 * Deletes session items, reloading sessions only if userSessionManager is null or reports no
 * removal.
 */
package com.bralefen.imchat.api2

suspend fun ImSessionManager.deleteSessionItems(
    startTime: Long,
    items: Collection<ImSessionItem>,
    interval: Long
) {
    val remove = userSessionManager?.removeSessions(items) == true
    items.forEach { doDeleteSession(it, interval) }
    if (!remove) {
        reloadSessions()
    }
}
