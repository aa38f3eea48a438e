package com.bralefen.gift.notice

import com.bralefen.bean.chat.BaseChat
import com.bralefen.bean.chat.ChatWorldRedPacket
import com.bralefen.bean.wallet.WorldRedPacketItemBean

/**
 * The queue of chat notices (world gifts, world red packets, ...) that a room's notice bar shows
 * one after another. enqueue adds a notice and tells the consumer that one is waiting; the consumer
 * takes them with poll. After stop nothing more is announced; destroy also drops the queue.
 */
class NoticeProvider(private val isHost: Boolean) {

    private val queue = ArrayDeque<BaseChat>()
    private var onNoticeAvailable: (() -> Unit)? = null
    private var stopped = false

    fun enqueue(chat: BaseChat?) {
        if (chat == null || stopped) {
            return
        }
        queue.addLast(chat)
        onNoticeAvailable?.invoke()
    }

    fun poll(): BaseChat? = queue.removeFirstOrNull()

    fun setOnNoticeAvailable(listener: (() -> Unit)?) {
        onNoticeAvailable = listener
    }

    fun stop() {
        stopped = true
    }

    fun destroy() {
        queue.clear()
        onNoticeAvailable = null
    }

    companion object {
        /**
         * A world red packet as a notice: the world red packet chat (type 145) that carries it.
         */
        @JvmStatic
        fun convertRedPacket(item: WorldRedPacketItemBean): BaseChat {
            val chat = ChatWorldRedPacket()
            chat.type = 145
            chat.worldRedPacket = item
            return chat
        }
    }
}
