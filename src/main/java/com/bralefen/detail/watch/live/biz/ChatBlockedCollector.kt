/*
 * Relays each emitted Boolean to the fragment listener's setChatBlocked; skipped while the
 * listener is null.
 */
package com.bralefen.detail.watch.live.biz

import kotlinx.coroutines.flow.FlowCollector

internal class ChatBlockedCollector(
    private val fragment: LiveBizFragment
) : FlowCollector<Boolean> {
    override suspend fun emit(value: Boolean) {
        fragment.listener?.setChatBlocked(value)
    }
}
