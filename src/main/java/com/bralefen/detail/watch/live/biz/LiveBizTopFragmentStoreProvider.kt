/*
 * Returns the ViewModelStore of the lazily resolved owner, so the owner is resolved only when the
 * store is first needed.
 */
package com.bralefen.detail.watch.live.biz

import androidx.lifecycle.ViewModelStore
import androidx.lifecycle.ViewModelStoreOwner

class LiveBizTopFragmentStoreProvider (
    private val ownerLazy: Lazy<ViewModelStoreOwner>
) : () -> ViewModelStore {
    override fun invoke(): ViewModelStore = ownerLazy.value.viewModelStore
}
