/*
 * Wraps a MessageContactBean with extra status data and related sessions for one session-list
 * entry. Equality and hashing cover the bean, the extra and the related list. The secondary
 * constructor builds the ImSessionExtra from a loose status and seen flag.
 */
package com.bralefen.imchat.api2

import com.bralefen.imchat.bean.ContactBean
import com.bralefen.main.message.chatlist.MessageContactBean

class ImSessionItem(
    val messageContactBean: MessageContactBean,
    val extra: ImSessionExtra, //扩展信息，用户状态及是否已看
    val relatedMessages: List<MessageContactBean> = emptyList(),//相关会话
) {
    /**
     * Read once at construction, so later changes to messageContactBean.contactBean are not
     * reflected here. Not part of equals or hashCode.
     */
    val contactBean: ContactBean? = messageContactBean.contactBean

    /**
     * With only a bean given, this yields a null status, unseen, and no related sessions.
     */
    constructor(
        messageContactBean: MessageContactBean,
        userStatus: ChatUserStatus? = null,
        hasSeen: Boolean = false,
        relatedMessages: List<MessageContactBean> = emptyList(),
    ) : this(
        messageContactBean,
        ImSessionExtra(
            userStatus, hasSeen
        ),
        relatedMessages,
    )

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is ImSessionItem) return false

        if (messageContactBean != other.messageContactBean) return false
        if (extra != other.extra) return false
        // List equality is element-wise and order-sensitive, so the same sessions in a different
        // order make the items unequal.
        if (relatedMessages != other.relatedMessages) return false

        return true
    }

    override fun hashCode(): Int {
        var result = messageContactBean.hashCode()
        result = 31 * result + extra.hashCode()
        result = 31 * result + relatedMessages.hashCode()
        return result
    }

    override fun toString(): String {
        return "ImSessionItem(messageContactBean=$messageContactBean, extra=$extra, relatedMessages=$relatedMessages)"
    }
}
