package com.bralefen.main.message.chatlist

import com.bralefen.bean.AuchorBean
import com.bralefen.imchat.api2.ChatUserStatus
import com.bralefen.imchat.api2.ImSessionExtra
import com.bralefen.imchat.api2.ImSessionItem
import com.bralefen.imchat.bean.ContactBean
import com.bralefen.push.bean.BasePushMessage
import com.qihoo.qchat.model.Conversation

/** A user's conversation (type 1), or customer service (type 4): the contact, its author and its online state. */
data class UserChat(
    override val type: Int,
    override val time: Long,
    override val isStick: Boolean,
    override val unReadNum: Int,
    val contactBean: ContactBean,
    val auchorBean: AuchorBean?,
    private val extra: ImSessionExtra
) : SealedChatList(type, time, isStick, unReadNum) {
    /** The user's online, live and avatar state, null until it has been fetched. */
    val userStatus: ChatUserStatus?
        get() = extra.userStatus

    /** Whether the contact details of this user have been shown to the owner. */
    fun hasSeen(): Boolean = extra.hasSeen
}

/**
 * The secretary's entry (type 2) with its latest push, or the folded notices' entry (type 14) whose
 * first notice is the secretary's (its content is buildSecretaryContact's marker, not a text).
 */
data class SecretaryChat(
    override val type: Int, override val time: Long, override val isStick: Boolean, override val unReadNum: Int,
    val message: BasePushMessage?
) : SealedChatList(type, time, isStick, unReadNum)

/** The official account's entry (type 3) with its latest push. */
data class OfficeChat(
    override val type: Int, override val time: Long, override val isStick: Boolean, override val unReadNum: Int,
    val message: BasePushMessage?
) : SealedChatList(type, time, isStick, unReadNum)

/** A system contact's conversation (type 6). */
data class SecretChat(
    override val type: Int, override val time: Long, override val isStick: Boolean, override val unReadNum: Int,
    val contact: ContactBean
) : SealedChatList(type, time, isStick, unReadNum)

/** The group notice conversation (type 7). */
data class GroupNoticeChat(
    override val type: Int, override val time: Long, override val isStick: Boolean, override val unReadNum: Int,
    val conversation: Conversation
) : SealedChatList(type, time, isStick, unReadNum)

/** A group's conversation (type 8). */
data class GroupInfoChat(
    override val type: Int, override val time: Long, override val isStick: Boolean, override val unReadNum: Int,
    val conversation: Conversation
) : SealedChatList(type, time, isStick, unReadNum)

/** The dynamic messages' entry (type 11) with the latest comment or notification push. */
data class DynamicChat(
    override val type: Int, override val time: Long, override val isStick: Boolean, override val unReadNum: Int,
    val pushBean: BasePushMessage?
) : SealedChatList(type, time, isStick, unReadNum)

/** An entry (type 998) that opens the page of its scheme. */
data class JiaoerChat(
    override val type: Int, override val time: Long, override val isStick: Boolean, override val unReadNum: Int,
    val scheme: String?
) : SealedChatList(type, time, isStick, unReadNum)

/**
 * A folded entry (types 5, 12, 14, 15, 16: unfollowed users, accosts, folded system and group
 * conversations): its title and latest content.
 */
data class SystemChat(
    override val type: Int, override val time: Long, override val isStick: Boolean, override val unReadNum: Int,
    val title: String?,
    val content: String?
) : SealedChatList(type, time, isStick, unReadNum)

/** The row of one session, by the kind its entry's type tells. */
fun toSealedChatList(item: ImSessionItem): SealedChatList {
    val bean = item.messageContactBean
    val contact: ContactBean? = bean.contactBean
    val conversation: Conversation? = bean.conversationBean
    return when {
        (bean.type == 1 || bean.type == 4) && contact != null ->
            UserChat(bean.type, bean.time, bean.isStick, bean.unReadNum, contact, bean.auchorBean, item.extra)
        bean.type == 2 || bean.systemContent == "bralefen_secretary" -> SecretaryChat(bean.type, bean.time, bean.isStick, bean.unReadNum, bean.pushBean)
        bean.type == 3 -> OfficeChat(bean.type, bean.time, bean.isStick, bean.unReadNum, bean.pushBean)
        bean.type == 6 && contact != null -> SecretChat(bean.type, bean.time, bean.isStick, bean.unReadNum, contact)
        bean.type == 7 && conversation != null ->
            GroupNoticeChat(bean.type, bean.time, bean.isStick, bean.unReadNum, conversation)
        bean.type == 8 && conversation != null ->
            GroupInfoChat(bean.type, bean.time, bean.isStick, bean.unReadNum, conversation)
        bean.type == 10 -> SayHelloChat(bean.type, bean.time, bean.isStick, bean.mSayHelloUIbean, bean.unReadNum)
        bean.type == 11 -> DynamicChat(bean.type, bean.time, bean.isStick, bean.unReadNum, bean.pushBean)
        else -> SystemChat(bean.type, bean.time, bean.isStick, bean.unReadNum, bean.systemTitle, bean.systemContent)
    }
}
