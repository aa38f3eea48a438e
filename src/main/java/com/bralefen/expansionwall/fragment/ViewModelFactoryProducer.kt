/*
 * Builds a ViewModelProvider.Factory when invoked, reading owner.value only then. It uses the
 * owner's default factory when the owner has one and the fragment's default factory otherwise.
 */
package com.bralefen.expansionwall.fragment

import androidx.fragment.app.Fragment
import androidx.lifecycle.HasDefaultViewModelProviderFactory
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStoreOwner

/**
 * 优先使用 owner 的默认 Factory，否则使用 Fragment 的默认 Factory
 */
class ViewModelFactoryProducer(
    private val fragment: Fragment,
    private val owner: Lazy<ViewModelStoreOwner>
) : () -> ViewModelProvider.Factory {
    override fun invoke(): ViewModelProvider.Factory {
        return (
            owner.value as? HasDefaultViewModelProviderFactory)?.defaultViewModelProviderFactory
            ?: fragment.defaultViewModelProviderFactory
    }
}
