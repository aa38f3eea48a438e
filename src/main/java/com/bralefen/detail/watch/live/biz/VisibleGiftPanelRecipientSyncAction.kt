/*
 * Outcome of recipient resolution: Ignore when the check does not apply, Hide when there is no
 * author data, and Update carrying that data.
 */
package com.bralefen.detail.watch.live.biz

import com.bralefen.giftnew.manager.authorlist.multipk.MultipkGiftAuthorData

sealed class VisibleGiftPanelRecipientSyncAction {
    object Ignore : VisibleGiftPanelRecipientSyncAction()

    object Hide : VisibleGiftPanelRecipientSyncAction()

    data class Update(val data: MultipkGiftAuthorData) : VisibleGiftPanelRecipientSyncAction()
}
