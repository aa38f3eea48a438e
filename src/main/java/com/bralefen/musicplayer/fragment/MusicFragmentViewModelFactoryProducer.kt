/*
 * Picks the ViewModelProvider.Factory for view model creation, preferring the owner's default
 * factory and otherwise using the fragment's own default factory.
 */
package com.bralefen.musicplayer.fragment

import androidx.fragment.app.Fragment
import androidx.lifecycle.HasDefaultViewModelProviderFactory
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStoreOwner
import kotlin.Lazy

/**
 * viewModels() 使用的 ViewModelProvider.Factory 提供者；owner 无默认工厂时回退到 Fragment 的默认工厂。
 */
private class MusicFragmentViewModelFactoryProducer(
    private val fragment: Fragment,
    private val ownerDelegate: Lazy<ViewModelStoreOwner>,
) : Function0<ViewModelProvider.Factory> {
    override fun invoke(): ViewModelProvider.Factory {
        // Reading the Lazy value resolves the owner here if it is not resolved yet, not when this
        // producer is built.
        val owner = ownerDelegate.value
        return (owner as? HasDefaultViewModelProviderFactory)?.defaultViewModelProviderFactory
            ?: fragment.defaultViewModelProviderFactory
    }
}
