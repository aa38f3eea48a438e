/*
 * Wraps each incoming chat item in a ChatLiveAnnouncementNotice and forwards it to the wrapped
 * announcement-notice collector.
 */
package com.bralefen.detail.watch.live.biz

import com.bralefen.bean.chat.BaseChat
import com.bralefen.bean.chat.ChatLiveAnnouncement
import com.bralefen.detail.watch.live.biz.notice.NoticeBase
import kotlinx.coroutines.flow.FlowCollector

class AnnouncementMapCollector(
    private val collector: FlowCollector<NoticeBase.ChatLiveAnnouncementNotice>
): FlowCollector<BaseChat> {

    override suspend fun emit(value: BaseChat) {
        // The unchecked cast throws ClassCastException for any other chat type, so upstream must
        // send only announcements.
        val bean = value as ChatLiveAnnouncement
        collector.emit(
            NoticeBase.ChatLiveAnnouncementNotice(bean)
        )
    }
}
