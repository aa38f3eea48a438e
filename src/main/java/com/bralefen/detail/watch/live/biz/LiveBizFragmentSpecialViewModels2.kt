/*
 * Wraps a ViewModelStoreOwner producer as a Function0 that calls it again on every invoke, without
 * caching.
 */
package com.bralefen.detail.watch.live.biz

import androidx.lifecycle.ViewModelStoreOwner

class LiveBizFragmentSpecialViewModels2 constructor(
    private val function: () -> ViewModelStoreOwner
) : Function0<ViewModelStoreOwner> {

    override fun invoke(): ViewModelStoreOwner {
        return function()
    }
}
