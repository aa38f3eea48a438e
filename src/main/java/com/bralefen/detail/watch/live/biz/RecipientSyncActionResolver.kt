/*
 * Prepares the inputs for VisibleGiftPanelRecipientSyncResolver by turning the live sync's
 * gift_sync entries into PK members and adding the fragment key, then returns the resolver's
 * action unchanged.
 */
package com.bralefen.detail.watch.live.biz

import com.bralefen.detail.watch.live.syncbiz.LiveInfoSync
import com.bralefen.giftnew.GiftPanelType
import com.bralefen.giftnew.MultiPkRecipientDisplayItem
import com.bralefen.giftnew.manager.authorlist.multipk.MultipkGiftAuthorViewManager

/** `LiveBizFragment.handleVisibleGiftPanelRecipientSync` 内合并各状态并求出同步动作的函数。 */
internal class RecipientSyncActionResolver(
    private val liveFragment: LiveBizFragment,
) {
    fun resolveRecipientSyncAction(
        multipkEnabled: Boolean,
        panelType: GiftPanelType?,
        liveInfoSync: LiveInfoSync?,
        recipients: List<MultiPkRecipientDisplayItem>,
    ): VisibleGiftPanelRecipientSyncAction = VisibleGiftPanelRecipientSyncResolver.resolve(
        multipkEnabled,
        panelType,
        recipients,
        liveInfoSync?.gift_sync?.map { sync ->
            MultipkGiftAuthorViewManager.PKMember(
                sync.uid,
                sync.live_id,
            )
        }.orEmpty(),
        liveFragment.fragmentKey,
    )
}
