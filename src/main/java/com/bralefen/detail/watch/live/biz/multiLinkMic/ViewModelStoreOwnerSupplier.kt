/*
 * Wraps a producer as a function value, calling it again on every invoke.
 */
package com.bralefen.detail.watch.live.biz.multiLinkMic

import androidx.lifecycle.ViewModelStoreOwner

class ViewModelStoreOwnerSupplier(private val producer: () -> ViewModelStoreOwner) : () -> ViewModelStoreOwner {

    override fun invoke() = producer.invoke()
}
