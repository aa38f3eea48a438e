/*
 * Lazily maps a chat flow to an announcement-notice flow: each collect subscribes to the source
 * once and routes every item through AnnouncementMapCollector.
 */
package com.bralefen.detail.watch.live.biz

import com.bralefen.bean.chat.BaseChat
import com.bralefen.detail.watch.live.biz.notice.NoticeBase
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class AnnouncementMapFlow(
    private val source: Flow<BaseChat>
): Flow<NoticeBase.ChatLiveAnnouncementNotice> {
    override suspend fun collect(collector: FlowCollector<NoticeBase.ChatLiveAnnouncementNotice>) {
        source.collect(AnnouncementMapCollector(collector))
    }
}
