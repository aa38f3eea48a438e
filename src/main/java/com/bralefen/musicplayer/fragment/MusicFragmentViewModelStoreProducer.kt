/*
 * Supplies the ViewModelStore of the lazily held owner, and reading the Lazy value resolves the
 * owner if that has not happened yet.
 */
package com.bralefen.musicplayer.fragment

import androidx.lifecycle.ViewModelStore
import androidx.lifecycle.ViewModelStoreOwner
import kotlin.Lazy

/**
 * viewModels() 使用的 ViewModelStore 提供者。
 */
private class MusicFragmentViewModelStoreProducer(
    private val ownerDelegate: Lazy<ViewModelStoreOwner>,
) : Function0<ViewModelStore> {
    override fun invoke(): ViewModelStore = ownerDelegate.value.viewModelStore
}
