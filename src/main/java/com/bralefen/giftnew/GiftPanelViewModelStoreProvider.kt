/*
 * Returns the ViewModelStore of the lazily resolved owner; the first invoke forces that owner to
 * be created.
 */
package com.bralefen.giftnew

import androidx.lifecycle.ViewModelStore
import androidx.lifecycle.ViewModelStoreOwner

class GiftPanelViewModelStoreProvider(val lazy: Lazy<ViewModelStoreOwner>) :
    () -> ViewModelStore {
    override fun invoke(): ViewModelStore = lazy.value.viewModelStore
}
