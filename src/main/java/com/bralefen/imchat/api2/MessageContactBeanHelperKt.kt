/*
 * Deletes chat history by session category. deleteMsgByType routes a MessageContactBean's numeric
 * type to the matching helper in MessageUtils, ImApi, PushSayHelloManager or QChatKitAgent. The
 * cutoff arrives in milliseconds and is converted to seconds for the APIs that take seconds.
 * Single group conversation deletes suspend until the QChat callback fires, while the bulk delete
 * returns at once.
 */
package com.bralefen.imchat.api2

import com.engine.logfile.logMessage
import com.bralefen.imchat.api.ImApi
import com.bralefen.main.message.chatlist.MessageContactBean
import com.bralefen.main.message.chatlist.MessageUnReadDotBean
import com.bralefen.main.message.chatlist.MessageUtils
import com.bralefen.main.message.sayhello.PushSayHelloManager
import com.bralefen.manager.EventBusManager
import com.bralefen.thread.ThreadUtils
import com.qihoo.qchat.model.Conversation
import com.qihoo.qchat.model.QChatCallback
import com.qihoo.qchatkit.agent.QChatKitAgent
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlin.coroutines.resume

/**
 * Deletes expired pushes before limitTime, given in seconds by type 2. It then resets the
 * secretary stick flag and posts MessageUnReadDotBean(false), so subscribers clear the unread dot.
 */
fun clearHistoryBefore(limitTime: Long) {
    ImApi.getInstance().deleteExpiredPush(limitTime)
    ImApi.getInstance().updateSecretaryStick(false, 0)
    val dotBean = MessageUnReadDotBean(false)
    EventBusManager.getInstance().getEventBus().post(dotBean)
}

/**
 * Mirrors clearHistoryBefore for push history and the dynamic stick flag, and is used by type 11.
 */
fun clearMessagesBefore(limitTime: Long) {
    ImApi.getInstance().deletePushHistory(limitTime)
    ImApi.getInstance().updateDynamicStick(false, 0)
    val messageUnReadDotBean=MessageUnReadDotBean(false)
    EventBusManager.getInstance().getEventBus().post(messageUnReadDotBean)
}

suspend fun MessageContactBean.deleteMsgByType(deleteModelStartTimeMilli: Long) {
    // 部分删除接口以秒为单位
    val breakInSeconds = deleteModelStartTimeMilli / 1000
    // Types not listed here do nothing. The single-session types 1, 7 and 8 also do nothing when
    // their bean is null.
    when (type) {
        1 -> contactBean?.let {
            MessageUtils.deleteSession(it.userid, deleteModelStartTimeMilli)
        }
        2 -> clearHistoryBefore(breakInSeconds)
        3 -> MessageUtils.deleteOfficialHistory(breakInSeconds)
        5 -> MessageUtils.deleteUnfollowedSessions(deleteModelStartTimeMilli)
        7 ->
            conversationBean?.let {
                deleteConversation(it.conversationId, Conversation.ConversationType.GroupNotice, breakInSeconds)
            }
        8 ->
            conversationBean?.let {
                deleteConversation(it.conversationId, Conversation.ConversationType.Normal, breakInSeconds)
        }
        10 -> PushSayHelloManager.getInstance().clearBefore(breakInSeconds)
        11 -> clearMessagesBefore(breakInSeconds)
        12 -> MessageUtils.deleteAccostSessions(deleteModelStartTimeMilli)
        // Type 14 clears official and expired-push history, every session in systemSessionList,
        // and each pending group notice conversation, one suspended delete at a time.
        14 -> {
            MessageUtils.deleteOfficialHistory(breakInSeconds)
            MessageUtils.deleteExpiredPush(breakInSeconds)
            ImSessionManager.systemSessionList?.let { lis ->
                lis.forEach {
                    it.contactBean?.let { cb ->
                        cb.userid?.let { id ->
                            MessageUtils.deleteSession(id, deleteModelStartTimeMilli)
                        }
                    }
                }
            }
            ImSessionManager.groupPendingIds?.takeIf { it.isNotEmpty() }?.let {
                it.forEach { conversationId ->
                    deleteConversation(conversationId, Conversation.ConversationType.GroupNotice, breakInSeconds)
                }
            }
        }
        // Type 15 deletes all normal group conversations in one batch call, with no cutoff time,
        // and does not wait for the result.
        15 -> {
            ImSessionManager.groupSessionIds?.takeIf { it.isNotEmpty() }?.let {
                deleteConversations(it, Conversation.ConversationType.Normal)
            }
        }
    }
}

private fun deleteConversations(
        conversationIds:List<Long>, type: Conversation.ConversationType) {
    QChatKitAgent.asyncDeleteConversations(conversationIds, type, object : QChatCallback<Long>() {
        override fun onSuccess(conversationId: Long?) {
            ThreadUtils.execute {
            }
        }

        override fun onError(errno: Int, errmsg: String) {
        }
    })
}
/**
 * Suspends until QChat answers. It resumes with true on success and false on error instead of
 * throwing, so deleteMsgByType keeps going after a failed delete.
 */
private suspend fun deleteConversation(conversationId: Long, type: Conversation.ConversationType, deleteModelStartTime: Long) = suspendCancellableCoroutine<Boolean> { cancellableContinuation ->
    QChatKitAgent.asyncDeleteConverstaion(conversationId, type, deleteModelStartTime, object : QChatCallback<Long>() {
        override fun onSuccess(p0: Long?) {
            cancellableContinuation.resume(true)
        }

        override fun onError(errno: Int, errmsg: String) {
            logMessage("ImSessionManager", "deleteGroup failed errno:${errno},errmsg:${errmsg}")
            cancellableContinuation.resume(false)
        }
    })
}
