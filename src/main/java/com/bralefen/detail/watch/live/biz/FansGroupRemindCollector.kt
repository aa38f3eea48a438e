package com.bralefen.detail.watch.live.biz

import android.text.TextUtils
import com.bralefen.bean.chat.ChatFansGroupRemind
import kotlinx.coroutines.flow.FlowCollector

/** `LiveBizFragment.handlefansGroupRemind` 内的监听器。 */
internal class FansGroupRemindCollector(
    private val liveFragment: LiveBizFragment,
) : FlowCollector<ChatFansGroupRemind> {
    override suspend fun emit(value: ChatFansGroupRemind) {
        val info = value
        // A null anchor ends the call; the remind shows only for this room's anchor id.
        if (TextUtils.equals(
                info.anchor ?: return,
                liveFragment.getAnchorId()
            )
        ) {
            liveFragment.showFansGroupRemind(info)
        }
    }
}
