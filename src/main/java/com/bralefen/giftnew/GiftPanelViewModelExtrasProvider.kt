/*
 * Supplies CreationExtras for the gift panel ViewModel. It uses the explicit provider's result
 * first, then the lazily resolved owner's default extras, and finally CreationExtras.Empty. The
 * owner is resolved only when the provider is absent or returns null.
 */
package com.bralefen.giftnew

import androidx.lifecycle.HasDefaultViewModelProviderFactory
import androidx.lifecycle.ViewModelStoreOwner
import androidx.lifecycle.viewmodel.CreationExtras

class GiftPanelViewModelExtrasProvider(
    val extrasProvider: (() -> CreationExtras?)?,
    val lazy: Lazy<ViewModelStoreOwner>
) : () -> CreationExtras {
    override fun invoke(): CreationExtras =
        extrasProvider?.invoke() ?: (lazy.value as? HasDefaultViewModelProviderFactory)?.defaultViewModelCreationExtras
        ?: CreationExtras.Empty
}
