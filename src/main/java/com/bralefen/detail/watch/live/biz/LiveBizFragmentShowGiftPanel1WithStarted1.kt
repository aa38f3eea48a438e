/*
 * A callback that opens the gift panel dialog with the given data, in landscape form when the
 * landscape screen is active.
 */
package com.bralefen.detail.watch.live.biz

import com.bralefen.giftnew.DialogGiftPanelFragment
import com.bralefen.giftnew.GiftPanelWithData
import kotlinx.coroutines.flow.update

class LiveBizFragmentShowGiftPanel1WithStarted1 constructor(
    private val fragment: LiveBizFragment,
    private val data: GiftPanelWithData
) : Function0<Unit> {

    override fun invoke() {
        // If a panel is already showing, nothing happens, so repeated calls cannot stack dialogs.
        if (!fragment.isPanelShowing()) {
            // The blocked key and the showing flow are set before the dialog opens, so observers
            // see the panel as open from the start.
            fragment.setBlockedKey("gift_panel", true)
            fragment.liveBizViewModel.giftPanelShowingFlow.update { true }
            DialogGiftPanelFragment.show(
                data,
                fragment.isScreenLandActive(),
                false,
                fragment.childFragmentManager,
                "GiftPanel"
            )
        }
    }
}
