/*
 * Supplies CreationExtras for view model creation: the caller's producer wins when it returns
 * extras, otherwise the owner's default extras are used, and Empty is the last fallback.
 */
package com.bralefen.musicplayer.fragment

import androidx.lifecycle.HasDefaultViewModelProviderFactory
import androidx.lifecycle.ViewModelStoreOwner
import androidx.lifecycle.viewmodel.CreationExtras
import kotlin.Lazy

/**
 * viewModels() 使用的 CreationExtras 提供者；未提供时回退到 owner 的默认值。
 */
private class MusicFragmentViewModelExtrasProducer(
    private val extrasProducer: (() -> CreationExtras?)?,
    private val ownerDelegate: Lazy<ViewModelStoreOwner>,
) : Function0<CreationExtras> {
    override fun invoke(): CreationExtras {
        // Both a null producer and a producer that returns null fall through to the owner.
        extrasProducer?.invoke()?.let {
            return it
        }
        val owner = ownerDelegate.value
        return (owner as? HasDefaultViewModelProviderFactory)?.defaultViewModelCreationExtras
            ?: CreationExtras.Empty
    }
}
