/*
 * Yields the view model store of a lazily resolved owner. The owner is resolved on the first
 * invoke.
 */
package com.bralefen.expansionwall.fragment

import androidx.lifecycle.ViewModelStore
import androidx.lifecycle.ViewModelStoreOwner

internal class ViewModelStoreProvider(
    private val owner: Lazy<ViewModelStoreOwner>
) : () -> ViewModelStore {
    override fun invoke(): ViewModelStore = owner.value.viewModelStore
}
