package com.bralefen.pk

import kotlinx.coroutines.CompletableDeferred

/**
 * The multi-link room's manager, with the members its extension functions use: the deferred that
 * awaitExitRoomResult waits on (a new one per wait) and the exit action that exitRoomCallback runs.
 */
class MultiLinkManager {
    var leaveResultDeferred: CompletableDeferred<Boolean>? = null
    var exitRoomAction: () -> Unit = {}
}
