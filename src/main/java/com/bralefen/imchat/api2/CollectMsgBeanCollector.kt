/*
 * Folds each collected message into a shared set that keeps one uid-to-message-id entry per uid,
 * always the latest one seen.
 */
package com.bralefen.imchat.api2

import com.bralefen.imchat.bean.MessageBean
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.MutableStateFlow

class CollectMsgBeanCollector(
    private val flow: MutableStateFlow<Set<ImSessionManager.UserMessageId>>
) : FlowCollector<MessageBean> {
    override suspend fun emit(value: MessageBean) {
        emitMessageBean(value)
    }

    private suspend fun emitMessageBean(bean: MessageBean) {
        // Retries until compareAndSet succeeds, so concurrent writers never lose an update.
        do {
            val oldValue = flow.value
            // 同一 uid 只保留最新的消息 id
            val exist = oldValue.find { it.uid == bean.uid }
            val newSet = if (exist == null) {
                oldValue.plus(ImSessionManager.UserMessageId(bean.uid, bean.id))
            } else {
                // E.g. {(7,3)} plus a message with uid 7 and id 5 gives {(7,5)}.
                oldValue.minus(exist).plus(ImSessionManager.UserMessageId(bean.uid, bean.id))
            }
        } while (!flow.compareAndSet(oldValue, newSet))
    }
}
