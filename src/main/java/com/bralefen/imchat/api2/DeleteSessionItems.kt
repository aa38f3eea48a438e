package com.bralefen.imchat.api2

suspend fun ImSessionManager.deleteSessionItems(
    startTime: Long,
    items: Collection<ImSessionItem>,
    interval: Long
) {
    val remove = getUserSessionManager()?.removeSessions(items) == true
    items.forEach { deleteItem(it, interval) }
    // Reload only when removeSessions failed or no user session manager exists.
    if (!remove) {
        reloadSessionList()
    }
}
