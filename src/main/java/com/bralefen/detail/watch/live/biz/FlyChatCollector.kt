/*
 * Routes chat items from a flow to the fragment's fly manager. Each supported chat kind is wrapped
 * in its matching fly event and posted.
 */
package com.bralefen.detail.watch.live.biz

import com.bralefen.bean.chat.BaseChat
import com.bralefen.bean.chat.ChatLevel
import com.bralefen.bean.chat.ChatMsg
import com.bralefen.bean.chat.ChatShareVideo
import com.bralefen.detail.watch.live.biz.fly.event.LiveFlyChatEvent
import com.bralefen.detail.watch.live.biz.fly.event.LiveFlyLevelUpEvent
import com.bralefen.detail.watch.live.biz.fly.event.LiveFlySharedVideoEvent
import kotlinx.coroutines.flow.FlowCollector

internal class FlyChatCollector(
    private val fragment: LiveBizFragment
): FlowCollector<BaseChat> {

    override suspend fun emit(value: BaseChat) {
        onChat(value)
    }

    private fun onChat(baseChat: BaseChat) {
        // Only message, level-up and shared-video chats are posted. Any other BaseChat subtype
        // matches no branch and is dropped without notice.
        when (baseChat) {
            is ChatMsg -> fragment.getLiveFlyManager().post(LiveFlyChatEvent(baseChat))
            is ChatLevel -> fragment.getLiveFlyManager().post(LiveFlyLevelUpEvent(baseChat))
            is ChatShareVideo -> fragment.getLiveFlyManager().post(LiveFlySharedVideoEvent(baseChat))
        }
    }

}
