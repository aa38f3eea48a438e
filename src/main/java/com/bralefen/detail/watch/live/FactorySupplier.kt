/*
 * Picks the ViewModel factory: the owner's default factory when the owner provides one, otherwise
 * the fragment's own default factory.
 */
package com.bralefen.detail.watch.live

import androidx.fragment.app.Fragment
import androidx.lifecycle.HasDefaultViewModelProviderFactory
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStoreOwner

class FactorySupplier(private val fragment: Fragment, private val owner: Lazy<ViewModelStoreOwner>) : () -> ViewModelProvider.Factory {
    override fun invoke(): ViewModelProvider.Factory {
        // Reading owner.value here resolves the lazy owner.
        return (owner.value as? HasDefaultViewModelProviderFactory)?.defaultViewModelProviderFactory
            ?: fragment.defaultViewModelProviderFactory
    }
}
