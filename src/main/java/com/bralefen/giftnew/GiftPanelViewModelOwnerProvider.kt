/*
 * Wraps a function returning a ViewModelStoreOwner, calling it afresh on every invoke.
 */
package com.bralefen.giftnew

import androidx.lifecycle.ViewModelStoreOwner

class GiftPanelViewModelOwnerProvider(val provider: () -> ViewModelStoreOwner) :
    () -> ViewModelStoreOwner {
    override fun invoke(): ViewModelStoreOwner = provider()

}
