/*
 * Clears the "more_dialog" blocked key on every dismiss event, ignoring its contents;
 * MoreDialogShowCollector sets the same key.
 */
package com.bralefen.detail.watch.live.biz

import com.bralefen.detail.watch.live.biz.event.LiveDismissDialogEvent
import kotlinx.coroutines.flow.FlowCollector

internal class MoreDialogDismissCollector(
    private val fragment: LiveBizFragment
) : FlowCollector<LiveDismissDialogEvent> {
    override suspend fun emit(value: LiveDismissDialogEvent) {
        fragment.setBlockedKey("more_dialog", false)
    }
}
