package com.bralefen.detail.watch.live.biz

import com.bralefen.gift.view.GiftBroadAnimAware

/**
 * Implements GiftBroadAnimAware with empty start and end callbacks, so broadcast animation events
 * cause nothing here.
 */
class LiveBizFragmentGiftBroadAnimAware internal constructor() : GiftBroadAnimAware {
    override fun onAnimStart() {
    }

    override fun onAnimEnd() {
    }

}
