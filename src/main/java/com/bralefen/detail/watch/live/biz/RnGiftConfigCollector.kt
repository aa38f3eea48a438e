/*
 * Refreshes the bottom bar's gift button whenever the external gift platform config changes.
 */
package com.bralefen.detail.watch.live.biz

import com.bralefen.detail.watch.live.biz.bottom.event.LiveUpdateGiftButtonEvent
import com.bralefen.giftnew.ExternalGiftPlatformConfig
import kotlinx.coroutines.flow.FlowCollector

internal class RnGiftConfigCollector(
    private val fragment: LiveBizFragment
): FlowCollector<ExternalGiftPlatformConfig?> {

    override suspend fun emit(value: ExternalGiftPlatformConfig?) {
        onGiftConfigChanged(value)
    }

    private fun onGiftConfigChanged(config: ExternalGiftPlatformConfig?) {
        StringBuilder().append("activeExternalGiftConfig changed: giftIcon=")
            .append(config?.giftIcon)
        // Posts a new event built from the fragment's current data-ready and buff flags. A null
        // config still posts, with a null giftIcon.
        fragment.bottomManager.post(
            LiveUpdateGiftButtonEvent(
                pk = fragment.isDataReady(),
                showBuff = fragment.isShowBuff(),
                giftIcon = config?.giftIcon
            )
        )
    }

}
