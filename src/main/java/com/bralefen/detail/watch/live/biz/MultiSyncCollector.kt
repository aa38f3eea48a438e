/*
 * Forwards each chat sync bean first to an optional observer and then to the fragment's own sync
 * handling.
 */
package com.bralefen.detail.watch.live.biz

import com.bralefen.bean.chat.ChatSyncBean
import kotlinx.coroutines.flow.FlowCollector

internal class MultiSyncCollector(
    private val observer: ChatSyncObserver?,
    private val fragment: LiveBizFragment
): FlowCollector<ChatSyncBean> {

    override suspend fun emit(value: ChatSyncBean) {
        onMultiSync(value)
    }

    private fun onMultiSync(bean: ChatSyncBean) {
        // With a null observer, only the fragment handles the bean. Otherwise the observer sees it
        // before the fragment.
        observer?.onChatSync(bean)
        fragment.handleChatSync(bean)
    }

}
