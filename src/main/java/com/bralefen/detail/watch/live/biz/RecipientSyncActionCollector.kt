/*
 * Applies a resolved gift-panel recipient sync action to the fragment: Ignore does nothing, Hide
 * dismisses the panel, and Update passes its data to the multi-PK gift author list.
 */
package com.bralefen.detail.watch.live.biz

import kotlinx.coroutines.flow.FlowCollector

/** `LiveBizFragment.handleVisibleGiftPanelRecipientSync` 内处理同步动作的监听器。 */
internal class RecipientSyncActionCollector(
    private val liveFragment: LiveBizFragment,
) : FlowCollector<VisibleGiftPanelRecipientSyncAction> {
    override suspend fun emit(value: VisibleGiftPanelRecipientSyncAction) {
        val action = value
        when (action) {
            VisibleGiftPanelRecipientSyncAction.Ignore -> Unit
            VisibleGiftPanelRecipientSyncAction.Hide -> liveFragment.dismissPanel()
            is VisibleGiftPanelRecipientSyncAction.Update -> {
                // Only the Update case carries data to display.
                liveFragment.updateMultipkGiftAuthor(action.data)
            }
        }
    }
}
