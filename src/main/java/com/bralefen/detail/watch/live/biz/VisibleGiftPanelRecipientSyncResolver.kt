/*
 * Decides how a visible MULTI_PK gift panel should sync its recipients. resolve returns Ignore
 * unless the panel is visible and in MULTI_PK mode. Otherwise it builds author data from the
 * targets, the extra authors and myUid, and wraps that data in Update, or returns Hide when the
 * builder gives null.
 */
package com.bralefen.detail.watch.live.biz

import com.bralefen.giftnew.GiftPanelType
import com.bralefen.giftnew.MultiPkGiftAuthorDataBuilder
import com.bralefen.giftnew.MultiPkRecipientDisplayItem
import com.bralefen.giftnew.manager.authorlist.multipk.MultipkGiftAuthorViewManager

object VisibleGiftPanelRecipientSyncResolver {

    fun resolve(
        isGiftPanelVisible: Boolean,
        panelMode: GiftPanelType?,
        giftTargets: List<MultiPkRecipientDisplayItem>,
        extAuthorArray: List<MultipkGiftAuthorViewManager.PKMember>,
        myUid: String,
    ): VisibleGiftPanelRecipientSyncAction {
        if (!isGiftPanelVisible || panelMode != GiftPanelType.MULTI_PK) {
            return VisibleGiftPanelRecipientSyncAction.Ignore
        }

        val data = MultiPkGiftAuthorDataBuilder.createAuthorData(
            giftTargets,
            extAuthorArray,
            myUid,
        )

        return data?.let(VisibleGiftPanelRecipientSyncAction::Update)
            ?: VisibleGiftPanelRecipientSyncAction.Hide
    }
}
