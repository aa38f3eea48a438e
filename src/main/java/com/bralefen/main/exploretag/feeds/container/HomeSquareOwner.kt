// Written for the build: the first commit lacks it. The fragment that owns the square's shared
// HomeSquareViewModel (its pages find it up their parents); its members are the ones
// HomeSquareFragment implements: getAppBarOffset() the app bar's offset, updateVisibleState() to
// sync the visible state, onBottomTabRefresh(isPhysical) a refresh asked by the bottom tab.
package com.bralefen.main.exploretag.feeds.container

import androidx.lifecycle.ViewModelStoreOwner

interface HomeSquareOwner : ViewModelStoreOwner {
    fun getAppBarOffset(): Int

    fun updateVisibleState()

    fun onBottomTabRefresh(isPhysical: Boolean)
}
