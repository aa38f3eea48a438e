package com.bralefen.main.message.chatlist

/**
 * Event posted on the event bus when the unread dot of the message list changes:
 * [isAllDotNewsRead] is true once every dotted session (notices, secretary, dynamics) has been read.
 */
data class MessageUnReadDotBean(@JvmField val isAllDotNewsRead: Boolean)
