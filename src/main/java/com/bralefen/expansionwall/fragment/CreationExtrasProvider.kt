/*
 * Supplies the CreationExtras for building a view model. It prefers the extras from an optional
 * producer, then the owner's default extras, and otherwise returns empty extras.
 */
package com.bralefen.expansionwall.fragment

import androidx.lifecycle.HasDefaultViewModelProviderFactory
import androidx.lifecycle.ViewModelStoreOwner
import androidx.lifecycle.viewmodel.CreationExtras

internal class CreationExtrasProvider(
    private val producer: (() -> CreationExtras?)?,
    private val owner: Lazy<ViewModelStoreOwner>
) : () -> CreationExtras {
    override fun invoke(): CreationExtras {
        // The lazy owner is resolved only when the producer is null or returns null. Otherwise
        // owner.value is never touched here.
        producer?.invoke()?.let { return it }
        val fragmentOwner = owner.value
        if (fragmentOwner is HasDefaultViewModelProviderFactory) {
            return fragmentOwner.defaultViewModelCreationExtras
        }
        return CreationExtras.Empty
    }
}
