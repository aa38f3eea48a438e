/*
 * Supplies the owner's ViewModelStore and resolves the lazy owner on the first call.
 */
package com.bralefen.detail.watch.live

import androidx.lifecycle.ViewModelStore
import androidx.lifecycle.ViewModelStoreOwner

class StoreSupplier(private val owner: Lazy<ViewModelStoreOwner>) : () -> ViewModelStore {
    override fun invoke() = owner.value.viewModelStore
}
