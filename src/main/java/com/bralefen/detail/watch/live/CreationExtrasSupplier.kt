/*
 * Resolves the CreationExtras used to create a ViewModel, preferring an explicit producer and
 * falling back to the owner's defaults.
 */
package com.bralefen.detail.watch.live

import androidx.lifecycle.HasDefaultViewModelProviderFactory
import androidx.lifecycle.ViewModelStoreOwner
import androidx.lifecycle.viewmodel.CreationExtras

class CreationExtrasSupplier(private val extrasProducer: (() -> CreationExtras)?, private val owner: Lazy<ViewModelStoreOwner>) : () -> CreationExtras {
    override fun invoke(): CreationExtras {
        // A null producer or a null result falls through to the owner's defaults, and then to
        // CreationExtras.Empty.
        extrasProducer?.invoke()?.let { return it }
        val extras = (owner.value as? HasDefaultViewModelProviderFactory)?.defaultViewModelCreationExtras
        return extras ?: CreationExtras.Empty
    }
}
