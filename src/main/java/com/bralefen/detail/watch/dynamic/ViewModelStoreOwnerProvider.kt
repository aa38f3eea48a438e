/*
 * Casts the wrapped function's result to a view model store owner; a null or non-owner result
 * makes the cast throw.
 */
package com.bralefen.detail.watch.dynamic

import androidx.lifecycle.ViewModelStoreOwner

class ViewModelStoreOwnerProvider(private val function: () -> Any?) :
    () -> ViewModelStoreOwner {
    override fun invoke(): ViewModelStoreOwner {
        return function() as ViewModelStoreOwner
    }
}
