/*
 * Fallback used until a real service registers: it returns no groups and reports every send as
 * failed.
 */
package com.bralefen.im.groupchat.api

internal object NoopImGroupChatService : ImGroupChatService {
    override fun recentGroups(limit: Int): List<ImGroupChatSummary> {
        return emptyList()
    }

    override fun sendGroupTextMessage(groupId: Long, text: String): Boolean {
        return false
    }
}
