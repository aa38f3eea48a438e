/*
 * Provides a ViewModel factory on demand. It resolves the lazy owner and uses that owner's default
 * factory when the owner offers one. Otherwise it falls back to the fragment's own default
 * factory.
 */
package com.bralefen.detail.watch

import androidx.fragment.app.Fragment
import androidx.lifecycle.HasDefaultViewModelProviderFactory
import androidx.lifecycle.ViewModelProvider.Factory
import androidx.lifecycle.ViewModelStoreOwner

class WatchListFragmentViewModelFactory(
    private val fragment: Fragment,
    private val ownerLazy: Lazy<ViewModelStoreOwner>
) : Function0<Factory> {
    override fun invoke(): Factory {
        val owner = ownerLazy.value
        val factory = when (owner) {
            is HasDefaultViewModelProviderFactory -> owner.defaultViewModelProviderFactory
            else -> null
        }
        return factory ?: fragment.defaultViewModelProviderFactory
    }
}
