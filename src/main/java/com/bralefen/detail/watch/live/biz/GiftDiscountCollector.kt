package com.bralefen.detail.watch.live.biz

import kotlinx.coroutines.flow.FlowCollector

internal class GiftDiscountCollector(
    private val manager: LiveGiftDiscountManager
) : FlowCollector<Int> {
    override suspend fun emit(value: Int) {
        // Each discount value goes to the manager unchanged, one call per emission.
        manager.onDiscountChanged(value)
    }
}
