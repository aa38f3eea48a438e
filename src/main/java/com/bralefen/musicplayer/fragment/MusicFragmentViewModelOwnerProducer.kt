/*
 * Wraps an owner-producing lambda as a Function0, and every call runs that lambda again.
 */
package com.bralefen.musicplayer.fragment

import androidx.lifecycle.ViewModelStoreOwner

/**
 * viewModels() 使用的 ViewModelStoreOwner 提供者。
 */
private class MusicFragmentViewModelOwnerProducer(
    private val ownerProducer: () -> ViewModelStoreOwner,
) : Function0<ViewModelStoreOwner> {
    override fun invoke(): ViewModelStoreOwner = ownerProducer.invoke()
}
