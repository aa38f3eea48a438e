package com.bralefen.gift.notice

import com.bralefen.bean.chat.BaseChat
import com.bralefen.bean.chat.ChatWorldRedPacket
import com.bralefen.bean.wallet.WorldRedPacketItemBean
import com.bralefen.gift.schedule.Provider

/**
 * The queue of chat notices (world gifts, world red packets, ...) that a room's notice bar shows
 * one after another: add takes a chat message (or a ready Notice) and tells the consumer that one
 * is waiting; the consumer takes them with poll.
 */
class NoticeProvider(private val isHost: Boolean) : Provider<Any, Notice>() {

    override fun convert(input: Any?): Notice? = when (input) {
        is Notice -> input
        is BaseChat -> Notice.from(input)
        else -> null
    }

    companion object {
        /**
         * A world red packet as a notice: the world red packet chat (type 145) that carries it.
         */
        @JvmStatic
        fun createWorldRedPacketNotice(item: WorldRedPacketItemBean): BaseChat {
            val chat = ChatWorldRedPacket()
            chat.type = 145
            chat.worldRedPacket = item
            return chat
        }
    }
}
