package com.bralefen.detail.watch.live.biz

import kotlinx.coroutines.flow.FlowCollector

internal class GiftDiscountCollector(
    private val manager: LiveGiftDiscountManager
) : FlowCollector<Int> {
    override suspend fun emit(value: Int) {
        // Each emitted platform is selected on the manager unchanged, one call per emission.
        manager.selectPlatform(value)
    }
}
