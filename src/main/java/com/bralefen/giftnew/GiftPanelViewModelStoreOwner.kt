/*
 * Lets a host hand the gift panel a ViewModelStoreOwner to scope its ViewModels.
 */
package com.bralefen.giftnew

import androidx.lifecycle.ViewModelStoreOwner

interface GiftPanelViewModelStoreOwner {

    fun getViewModelStoreOwner(): ViewModelStoreOwner
}
