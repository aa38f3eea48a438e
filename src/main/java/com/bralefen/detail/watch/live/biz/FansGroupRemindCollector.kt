/*
 * Narrows an untyped stream to fans-group remind chats and shows the remind dialog only when the
 * chat's anchor matches the fragment's current anchor id.
 */
package com.bralefen.detail.watch.live.biz

import android.text.TextUtils
import com.bralefen.bean.chat.ChatFansGroupRemind
import kotlinx.coroutines.flow.FlowCollector

class FansGroupRemindCollector(
    private val downstream: FlowCollector<ChatFansGroupRemind>
) : FlowCollector<Any?> {

    /** `LiveBizFragment.handlefansGroupRemind` 内的监听器。 */
    constructor(liveFragment: LiveBizFragment) : this(FlowCollector { info ->
        if (TextUtils.equals(
                info.anchor ?: return@FlowCollector,
                liveFragment.getAnchorId()
            )
        ) {
            liveFragment.showFansGroupRemindDialog(info)
        }
    })

    override suspend fun emit(value: Any?) {
        // Values of any other type, including null, are dropped.
        if (value is ChatFansGroupRemind) {
            downstream.emit(value)
        }
    }
}
