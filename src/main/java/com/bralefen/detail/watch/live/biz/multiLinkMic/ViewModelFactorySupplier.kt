/*
 * Supplies the view model factory, preferring the owner's default factory.
 */
package com.bralefen.detail.watch.live.biz.multiLinkMic

import androidx.fragment.app.Fragment
import androidx.lifecycle.HasDefaultViewModelProviderFactory
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStoreOwner
import kotlin.Lazy

class ViewModelFactorySupplier(
    private val fragment: Fragment,
    private val ownerLazy: Lazy<ViewModelStoreOwner>
) : () -> ViewModelProvider.Factory {

    /**
     * Resolves the lazy owner on each call; if the owner has no default factory, the fragment's
     * own default factory is used instead.
     */
    override fun invoke() = (ownerLazy.value as? HasDefaultViewModelProviderFactory)?.defaultViewModelProviderFactory
        ?: fragment.defaultViewModelProviderFactory
}
