/*
 * Supplies CreationExtras for a ViewModel lookup. A non-null result from the optional producer
 * wins. Otherwise the lazily resolved owner's default extras are used, or CreationExtras.Empty if
 * the owner has none.
 */
package com.bralefen.detail.watch.live.biz

import androidx.lifecycle.HasDefaultViewModelProviderFactory
import androidx.lifecycle.ViewModelStoreOwner
import androidx.lifecycle.viewmodel.CreationExtras

class LiveBizTopFragmentExtrasProvider(
    private val extrasProducer: (() -> CreationExtras)?,
    private val ownerLazy: Lazy<ViewModelStoreOwner>
) : () -> CreationExtras {
    override fun invoke(): CreationExtras {
        val extrasFromProducer = extrasProducer?.invoke()
        if (extrasFromProducer != null) return extrasFromProducer
        // Reading ownerLazy here rather than in the constructor delays resolving the owner until
        // extras are requested.
        val owner = ownerLazy.value
        return if (owner is HasDefaultViewModelProviderFactory) owner.defaultViewModelCreationExtras else CreationExtras.Empty
    }
}
