package com.bralefen.main.message.chatlist

/**
 * Event posted on the event bus when the unread state of the private messages changes:
 * [isChatAllRead] is true once every chat has been read.
 */
data class MessageUnReadNumBean(@JvmField val isChatAllRead: Boolean)
