/*
 * Returns the ViewModelStore of the lazily resolved owner, whose initializer runs on the first
 * invoke only.
 */
package com.bralefen.detail.watch.live.biz

import androidx.lifecycle.ViewModelStore
import androidx.lifecycle.ViewModelStoreOwner

class LiveBizFragmentSpecialViewModels3 constructor(
    private val lazy: Lazy<ViewModelStoreOwner>
) : Function0<ViewModelStore> {

    override fun invoke(): ViewModelStore {
        return lazy.value.viewModelStore
    }
}
