/*
 * Installs a fresh stopDeferred and suspends until something completes or cancels it.
 */
package com.bralefen.detail.watch.live.biz.multiLinkMic

import kotlinx.coroutines.CompletableDeferred

internal suspend fun MultiLinkMicModel.exitRoomResult() {
    stopDeferred = CompletableDeferred(parent = null)
    stopDeferred?.await()
}
