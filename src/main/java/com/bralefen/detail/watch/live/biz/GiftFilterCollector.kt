/*
 * For each platform value, refilters gifts, refreshes the discount manager when one exists, then
 * refreshes the gift extra title.
 */
package com.bralefen.detail.watch.live.biz

import kotlinx.coroutines.flow.FlowCollector

internal class GiftFilterCollector(
    private val fragment: LiveBizFragment
) : FlowCollector<Int> {
    override suspend fun emit(value: Int) {
        fragment.getGiftFilter().filterForPlatform(value)
        fragment.giftDiscountManager?.refresh(value)
        fragment.refreshGiftExtraTitle(true)
    }
}
