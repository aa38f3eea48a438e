/*
 * Routes each buff price state to the fragment. Both wrapper variants add or update the price
 * display, while None removes the child fragment and resets the input state.
 */
package com.bralefen.detail.watch.live.biz

import com.bralefen.detail.watch.live.biz.buff.SealedBuffPrice
import kotlinx.coroutines.flow.FlowCollector

class BuffPriceCollector(
    private val fragment: LiveBizFragment
) : FlowCollector<SealedBuffPrice> {
    override suspend fun emit(value: SealedBuffPrice) {
        applyBuffPrice(value)
    }

    private suspend fun applyBuffPrice(it: SealedBuffPrice) {
        when (it) {
            is SealedBuffPrice.BuffPriceWrapper -> {
                // Both wrapper types call the same addOrUpdateBuffPrice name, and the static type
                // of each branch picks the target.
                fragment.addOrUpdateBuffPrice(it)
            }

            is SealedBuffPrice.BuffPriceGiftWrapper -> {
                fragment.addOrUpdateBuffPrice(it)
            }

            SealedBuffPrice.None -> {
                fragment.removeChildFragment()
                fragment.resetInputState()
            }
        }
    }


}
