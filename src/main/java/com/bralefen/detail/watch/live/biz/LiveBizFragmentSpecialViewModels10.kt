/*
 * Supplies a ViewModel factory, using the lazily resolved owner's default factory when it has one
 * and otherwise the fragment's own.
 */
package com.bralefen.detail.watch.live.biz

import androidx.fragment.app.Fragment
import androidx.lifecycle.HasDefaultViewModelProviderFactory
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStoreOwner

class LiveBizFragmentSpecialViewModels10 constructor(
    private val fragment: Fragment,
    private val lazy: Lazy<ViewModelStoreOwner>
) : Function0<ViewModelProvider.Factory> {

    override fun invoke(): ViewModelProvider.Factory {
        // Reading lazy.value resolves the owner on the first call, and an owner without
        // HasDefaultViewModelProviderFactory falls back to the fragment.
        return ((lazy.value as? HasDefaultViewModelProviderFactory)?.defaultViewModelProviderFactory
            ?: fragment.defaultViewModelProviderFactory)
    }
}
