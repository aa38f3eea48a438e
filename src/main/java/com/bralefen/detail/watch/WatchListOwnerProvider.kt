/*
 * Turns a producer's result into a ViewModelStoreOwner by cast, so the producer must return one.
 */
package com.bralefen.detail.watch

import androidx.lifecycle.ViewModelStoreOwner

class WatchListOwnerProvider(
    private val producer: () -> Any?
) : () -> ViewModelStoreOwner {

    override fun invoke(): ViewModelStoreOwner {
        return producer() as ViewModelStoreOwner
    }
}
