package com.bralefen.imchat.api2

import com.engine.logfile.logMessage
import com.bralefen.R
import com.bralefen.utils.StringUtils
import com.bralefen.main.message.chatlist.MessageContactBean
import com.qihoo.qchat.model.Conversation
import com.qihoo.qchat.model.QChatCallback
import com.qihoo.qchatkit.agent.QChatKitAgent
import kotlin.coroutines.resume
import kotlinx.coroutines.suspendCancellableCoroutine

/**
 * The group conversations of the signed-in user as list entries: a group-notice conversation is a
 * type 7 entry, any other a type 8 group chat, each with its unread count and the time of its last
 * message. An error (no group-chat login yet) gives no entries.
 */
internal suspend fun GroupSessionManager.Companion.loadContactBeans(): List<MessageContactBean> =
    suspendCancellableCoroutine { continuation ->
        QChatKitAgent.asyncGetAllConversations(object : QChatCallback<List<Conversation>>() {
            override fun onSuccess(data: List<Conversation>?) {
                continuation.resume(data.orEmpty().map { it.toMessageContactBean() })
            }

            override fun onError(errno: Int, errmsg: String?) {
                logMessage("GroupSessionManager", "load conversations failed errno:$errno,errmsg:$errmsg")
                continuation.resume(emptyList())
            }
        })
    }

private fun Conversation.toMessageContactBean(): MessageContactBean {
    val bean = MessageContactBean()
    bean.type = if (conversationType == Conversation.ConversationType.GroupNotice) 7 else 8
    bean.conversationBean = this
    bean.unReadNum = unreadMessageCount
    bean.time = lastMessage?.msgTime ?: 0L
    // The folded notices' entry takes its first notice's title and content.
    if (bean.type == 7) {
        bean.systemTitle = StringUtils.getString(R.string.group_notice_name)
        bean.systemContent = StringUtils.getString(R.string.group_notice_msg)
    }
    return bean
}
