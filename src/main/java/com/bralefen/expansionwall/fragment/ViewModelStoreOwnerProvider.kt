/*
 * Adapts a ViewModelStoreOwner producer to the function type. Each invoke calls the producer
 * again.
 */
package com.bralefen.expansionwall.fragment

import androidx.lifecycle.ViewModelStoreOwner

internal class ViewModelStoreOwnerProvider(
    private val producer: () -> ViewModelStoreOwner
) : () -> ViewModelStoreOwner {
    override fun invoke(): ViewModelStoreOwner = producer()
}
