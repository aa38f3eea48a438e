/*
 * Contract for fetching recent group summaries and sending text to a group.
 */
package com.bralefen.im.groupchat.api

interface ImGroupChatService {
    fun recentGroups(limit: Int): List<ImGroupChatSummary>
    fun sendGroupTextMessage(groupId: Long, text: String): Boolean
}
