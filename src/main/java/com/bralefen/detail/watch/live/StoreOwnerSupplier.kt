/*
 * Adapts a function that produces a ViewModelStoreOwner, calling it again on each invoke.
 */
package com.bralefen.detail.watch.live

import androidx.lifecycle.ViewModelStoreOwner

class StoreOwnerSupplier(private val supplier: () -> ViewModelStoreOwner) : () -> ViewModelStoreOwner {
    override fun invoke() = supplier()
}
