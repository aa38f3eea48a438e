/*
 * Mirrors each emitted Boolean into the fragment's blocked state under the fixed key "gift_panel".
 */
package com.bralefen.detail.watch.live.biz

import kotlinx.coroutines.flow.FlowCollector

internal class GiftPanelCollector(
    private val fragment: LiveBizFragment
) : FlowCollector<Boolean> {
    override suspend fun emit(value: Boolean) {
        fragment.setBlockedKey("gift_panel", value)
    }
}
