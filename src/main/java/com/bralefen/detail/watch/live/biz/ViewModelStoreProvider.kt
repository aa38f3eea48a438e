/*
 * Returns the view-model store of a lazily resolved owner. The owner is created on the first call
 * and reused afterwards.
 */
package com.bralefen.detail.watch.live.biz

import androidx.lifecycle.ViewModelStore
import androidx.lifecycle.ViewModelStoreOwner

class ViewModelStoreProvider(
    private val ownerLazy: Lazy<ViewModelStoreOwner>,
) : Function0<ViewModelStore> {
    override fun invoke(): ViewModelStore {
        return ownerLazy.value.viewModelStore
    }
}
