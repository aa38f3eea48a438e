package com.bralefen.detail.watch.live.biz

import com.bralefen.detail.watch.live.biz.buff.BuffGiftFragment
import com.bralefen.detail.watch.live.biz.buff.SealedBuffPrice

// Hands the buff price to the gift fragment once the fragment is resumed
class LiveBizFragmentAddOrUpdateBuffPriceWithResumedAction(
    private val fragment: BuffGiftFragment,
    private val price: SealedBuffPrice
) : () -> Unit {

    /**
     * Runs only when invoked; the price captured at construction is passed on unchanged.
     */
    override fun invoke() {
        fragment.dispatchBuffPrice(price)
    }
}
