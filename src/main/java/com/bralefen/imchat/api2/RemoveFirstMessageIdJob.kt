/*
 * Runs the drain loop; suspends indefinitely, since collecting a StateFlow never completes.
 */
package com.bralefen.imchat.api2

import kotlinx.coroutines.flow.MutableStateFlow

suspend fun removeFirstMessageIdJob(flow: MutableStateFlow<Set<ImSessionManager.UserMessageId>>) {
    flow.collect(RemoveFirstMessageIdCollector(flow))
}
