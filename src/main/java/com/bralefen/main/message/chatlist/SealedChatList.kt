/*
 * Sealed base of chat-list entries holding type, time, isStick and unReadNum.
 */
package com.bralefen.main.message.chatlist

sealed class SealedChatList(open val type: Int, open val time: Long, open val isStick: Boolean, open val unReadNum: Int)
