package com.bralefen.imchat.bean

/**
 * One picture of the dynamics strip on a private-chat user card: the picture's address, or the
 * invite tile (isInviteItem) that asks the user to post a dynamic.
 */
data class MsgChatCardFeedInfo(
    val imageUrl: String? = null,
    val isInviteItem: Boolean = false
)
