/*
 * Returns the view model store of the lazily resolved owner, resolving the owner on first call.
 */
package com.bralefen.detail.watch.live.biz.multiLinkMic

import androidx.lifecycle.ViewModelStore
import androidx.lifecycle.ViewModelStoreOwner
import kotlin.Lazy

class ViewModelStoreSupplier(
    private val ownerLazy: Lazy<ViewModelStoreOwner>
) : () -> ViewModelStore {

    override fun invoke() = ownerLazy.value.viewModelStore
}
