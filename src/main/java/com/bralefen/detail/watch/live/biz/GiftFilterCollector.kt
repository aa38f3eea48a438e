package com.bralefen.detail.watch.live.biz

import kotlinx.coroutines.flow.FlowCollector

internal class GiftFilterCollector(
    private val fragment: LiveBizFragment
) : FlowCollector<Int> {
    /**
     * Order is filter, then discount refresh (skipped without a manager), then watch-room init.
     */
    override suspend fun emit(value: Int) {
        LiveBizFragment.getGiftFilter(fragment).applyFilter(value)
        LiveBizFragment.getGiftDiscountManager(fragment)?.refresh(value)
        LiveBizFragment.startInitWatchRoom(fragment, true)
    }
}
