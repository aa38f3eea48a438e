/*
 * Chooses the ViewModelProvider.Factory. It uses the lazily resolved owner's default factory when
 * the owner offers one, and otherwise falls back to the fragment's own default factory.
 */
package com.bralefen.detail.watch.live.biz

import androidx.fragment.app.Fragment
import androidx.lifecycle.HasDefaultViewModelProviderFactory
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStoreOwner

class LiveBizTopFragmentFactoryProvider (
    private val fragment: Fragment,
    private val ownerLazy: Lazy<ViewModelStoreOwner>
) : () -> ViewModelProvider.Factory {
    override fun invoke(): ViewModelProvider.Factory {
        val owner = ownerLazy.value
        if (owner is HasDefaultViewModelProviderFactory) {
            val defaultFactory = owner.defaultViewModelProviderFactory
            // A null default from the owner also falls through to the fragment's factory below.
            if (defaultFactory != null) return defaultFactory
        }
        return fragment.defaultViewModelProviderFactory
    }
}
