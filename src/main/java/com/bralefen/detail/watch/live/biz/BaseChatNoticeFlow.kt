/*
 * Presents a BaseChat flow as a flow of BaseChatNotice, collecting the source again on each
 * collect call and mapping every item through BaseChatNoticeCollector.
 */
package com.bralefen.detail.watch.live.biz

import com.bralefen.bean.chat.BaseChat
import com.bralefen.detail.watch.live.biz.notice.NoticeBase
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class BaseChatNoticeFlow(
    private val source: Flow<BaseChat>
) : Flow<NoticeBase.BaseChatNotice>{

    override suspend fun collect(collector: FlowCollector<NoticeBase.BaseChatNotice>) {
        source.collect(BaseChatNoticeCollector(collector))
    }

}
