/*
 * Feeds every message from the source flow into a CollectMsgBeanCollector, suspending until the
 * source completes or is cancelled.
 */
package com.bralefen.imchat.api2

import com.bralefen.imchat.bean.MessageBean
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow

/**
 * 收集消息，按 uid 记录每个用户最后一条消息的 id
 */
suspend fun collectMsgBeanJob(
    source: Flow<MessageBean>,
    state: MutableStateFlow<Set<ImSessionManager.UserMessageId>>
) {
    source.collect(CollectMsgBeanCollector(state))
}
