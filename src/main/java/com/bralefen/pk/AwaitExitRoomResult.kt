/*
 * Suspends until another call completes the freshly stored leave deferred.
 */
package com.bralefen.pk

import kotlinx.coroutines.CompletableDeferred

suspend fun MultiLinkManager.awaitExitRoomResult() {
    leaveResultDeferred = CompletableDeferred(null)
    leaveResultDeferred?.await()
}
