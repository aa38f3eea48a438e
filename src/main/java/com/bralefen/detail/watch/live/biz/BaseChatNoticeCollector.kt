/*
 * Wraps each BaseChat from the upstream flow in a NoticeBase.BaseChatNotice and passes it straight
 * to the downstream collector, one for one.
 */
package com.bralefen.detail.watch.live.biz

import com.bralefen.bean.chat.BaseChat
import com.bralefen.detail.watch.live.biz.notice.NoticeBase
import kotlinx.coroutines.flow.FlowCollector

class BaseChatNoticeCollector(
    private val downstream: FlowCollector<NoticeBase.BaseChatNotice>
) : FlowCollector<BaseChat> {

    override suspend fun emit(value: BaseChat) {
        downstream.emit(NoticeBase.BaseChatNotice(value))
    }
}
