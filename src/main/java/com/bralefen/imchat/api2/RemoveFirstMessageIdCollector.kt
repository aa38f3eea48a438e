/*
 * Drains the shared uid-to-message-id set one entry at a time by collecting the very state flow it
 * shrinks, removing the first entry and then updating that uid's session.
 */
package com.bralefen.imchat.api2

import com.engine.logfile.logMessage
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.MutableStateFlow

internal class RemoveFirstMessageIdCollector(
    private val flow: MutableStateFlow<Set<ImSessionManager.UserMessageId>>
) : FlowCollector<Set<ImSessionManager.UserMessageId>> {
    override suspend fun emit(value: Set<ImSessionManager.UserMessageId>) {
        removeFirstMessageId(value)
    }

    private suspend fun removeFirstMessageId(set: Set<ImSessionManager.UserMessageId>) {
        // An empty set does nothing; each removal yields a new state value, which triggers emit
        // again until the set is empty.
        set.firstOrNull()?.let { operAt ->
            do {
                val oldSet = flow.value
                logMessage(
                    "ImSessionManager",
                    "collectMsgBean remove origin:${oldSet.size},remove:$operAt"
                )
                val newSet = oldSet.minus(operAt)
            } while (!flow.compareAndSet(oldSet, newSet))
            ImSessionManager.updateSessionByUid(operAt.uid)
        }
    }
}
