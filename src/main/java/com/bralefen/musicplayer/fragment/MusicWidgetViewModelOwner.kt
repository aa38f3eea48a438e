/*
 * Pairs a ViewModelStore with the factory to build view models in it, as ViewModelProvider needs.
 */
package com.bralefen.musicplayer.fragment

import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStore
import androidx.lifecycle.ViewModelStoreOwner

internal interface MusicWidgetViewModelOwner : ViewModelStoreOwner {
    val musicWidgetViewModelFactory: ViewModelProvider.Factory
    override val viewModelStore: ViewModelStore
}
