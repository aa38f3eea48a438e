/*
 * Collects gift-platform updates from the dispatcher, drops nulls, and hands each one to a
 * GiftPlatformCollector for the fragment.
 */
package com.bralefen.detail.watch.live.biz.h5

import kotlinx.coroutines.flow.filterNotNull

class GiftPlatformCollection(private val dispatch: H5WatchGroupListenerDispatcher, private val fragment: H5PluginFragment) {

    suspend fun run() {
        dispatch.giftPlatformFlow.filterNotNull().collect(GiftPlatformCollector(fragment))
    }
}
