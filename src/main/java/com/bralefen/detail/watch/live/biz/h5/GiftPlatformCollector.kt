/*
 * Forwards each non-null gift platform to the fragment's listener.
 */
package com.bralefen.detail.watch.live.biz.h5

import com.bralefen.detail.watch.live.biz.h5.giftplatform.H5GiftPlatform
import kotlinx.coroutines.flow.FlowCollector

/**
 * 监听礼物平台
 */
class GiftPlatformCollector(private val fragment: H5PluginFragment) : FlowCollector<H5GiftPlatform> {

    override suspend fun emit(value: H5GiftPlatform) = onGiftPlatform(value)

    private suspend fun onGiftPlatform(platform: H5GiftPlatform) {
        // The listener is read at each emission, so a platform emitted while it is null is
        // dropped, not replayed later.
        fragment.listener?.onGiftPlatformChanged(platform)
    }
}
