/*
 * Maps user ids to chat statuses; getStatus returns null for null, empty or unknown ids.
 */
package com.bralefen.imchat.api2

data class ChatUserStatusMap(
    val refreshTime: Long,
    val chatUser: Map<String, ChatUserStatus>
) {

    var enabled = true

    fun getStatus(uid: String?): ChatUserStatus? {
        if (uid.isNullOrEmpty()) {
            return null
        }
        return chatUser[uid]
    }

}
