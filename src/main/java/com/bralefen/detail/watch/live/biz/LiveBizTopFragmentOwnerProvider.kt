/*
 * Adapts a ViewModelStoreOwner producer into a function type; each invoke calls the producer
 * again, with no caching.
 */
package com.bralefen.detail.watch.live.biz

import androidx.lifecycle.ViewModelStoreOwner

class LiveBizTopFragmentOwnerProvider (
    private val producer: () -> ViewModelStoreOwner
) : () -> ViewModelStoreOwner {
    override fun invoke(): ViewModelStoreOwner = producer()
}
