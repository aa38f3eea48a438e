/*
 * Chat-list entry carrying an optional SayHelloUIbean alongside the shared fields.
 */
package com.bralefen.main.message.chatlist

data class SayHelloChat(override val type: Int, override val time: Long, override val isStick: Boolean, val mSayHelloUIbean: SayHelloUIbean?, override val unReadNum: Int)
    : SealedChatList(type, time, isStick, unReadNum) {

}
