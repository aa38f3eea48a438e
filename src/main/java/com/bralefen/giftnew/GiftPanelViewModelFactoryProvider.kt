/*
 * Returns the lazily resolved owner's default ViewModel factory when that owner offers one,
 * otherwise the fragment's own default factory. Each invoke resolves lazy.value, creating the
 * owner if needed.
 */
package com.bralefen.giftnew

import androidx.fragment.app.Fragment
import androidx.lifecycle.HasDefaultViewModelProviderFactory
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStoreOwner

class GiftPanelViewModelFactoryProvider(
    val fragment: Fragment,
    val lazy: Lazy<ViewModelStoreOwner>
) : () -> ViewModelProvider.Factory {
    override fun invoke(): ViewModelProvider.Factory {
        (lazy.value as? HasDefaultViewModelProviderFactory)?.defaultViewModelProviderFactory?.let { return it }
        return fragment.defaultViewModelProviderFactory
    }

}
