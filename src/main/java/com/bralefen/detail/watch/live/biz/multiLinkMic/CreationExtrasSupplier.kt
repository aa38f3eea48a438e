/*
 * Supplies CreationExtras on demand as a function value.
 */
package com.bralefen.detail.watch.live.biz.multiLinkMic

import androidx.lifecycle.HasDefaultViewModelProviderFactory
import androidx.lifecycle.ViewModelStoreOwner
import androidx.lifecycle.viewmodel.CreationExtras
import kotlin.Lazy

class CreationExtrasSupplier(
    private val producer: (() -> CreationExtras)?,
    private val ownerLazy: Lazy<ViewModelStoreOwner>
) : () -> CreationExtras {

    /**
     * Uses the producer when given; only otherwise resolves the lazy owner, taking its default
     * extras if it has a default factory, and falls back to CreationExtras.Empty.
     */
    override fun invoke() = producer?.invoke()
        ?: (ownerLazy.value as? HasDefaultViewModelProviderFactory)
            ?.defaultViewModelCreationExtras
        ?: CreationExtras.Empty
}
