/*
 * Sealed set of the notices that LiveBizNoticeFragment.handleNotice dispatches, one subtype per
 * destination or action. Most are data classes, but StrNotice writes its own equality, hash and
 * string on its single field.
 */
package com.bralefen.detail.watch.live.biz.notice

import com.bralefen.bean.chat.BaseChat
import com.bralefen.bean.chat.ChatLiveAnnouncement
import com.bralefen.bean.wallet.WorldRedPacketItemBean

sealed class NoticeBase {

    class StrNotice protected constructor(): NoticeBase() {

        /**
         * lateinit with a private setter: reading it before it is assigned throws, and equals,
         * hashCode and toString all read it.
         */
        lateinit var str: String
            private set

        /**
         * Two StrNotice objects are equal exactly when their str values match, which agrees with
         * hashCode.
         */
        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (other !is StrNotice) return false

            val notice: StrNotice = other

            if (str != notice.str) return false

            return true
        }

        override fun hashCode(): Int {
            return str.hashCode()
        }

        override fun toString(): String {
            return "StrNotice(str="  +
                    "$str)"
        }

    }

    data class BaseChatNotice(val chatBean: BaseChat): NoticeBase()

    data class WordRedPackedNotice(val wordRedPacked: WorldRedPacketItemBean): NoticeBase()

    data class ChatLiveAnnouncementNotice(val announcement: ChatLiveAnnouncement): NoticeBase()

    /**
     * The type is passed through unchanged to the group's sendAnnouncement.
     */
    data class SendAnnouncement(val type: Int, val announceText: String?): NoticeBase()

    data class HandleWorldGiftEvent(val strChatBean: String?): NoticeBase()
}
