/*
 * Sets the "more_dialog" blocked key on every show event, ignoring its contents;
 * MoreDialogDismissCollector clears the same key.
 */
package com.bralefen.detail.watch.live.biz

import com.bralefen.detail.watch.live.biz.bottom.event.LiveMoreDialogShowEvent
import kotlinx.coroutines.flow.FlowCollector

internal class MoreDialogShowCollector(
    private val fragment: LiveBizFragment
) : FlowCollector<LiveMoreDialogShowEvent> {
    override suspend fun emit(value: LiveMoreDialogShowEvent) {
        fragment.setBlockedKey("more_dialog", true)
    }
}
