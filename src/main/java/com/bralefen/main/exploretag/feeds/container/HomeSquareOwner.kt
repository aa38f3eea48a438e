// Written for the build: the first commit lacks it. The fragment that owns the square's shared
// HomeSquareViewModel (its pages find it up their parents); its members are the ones
// HomeSquareFragment implements, under the code's shrunk names: jd() the app bar's offset, w0() to
// sync the visible state, n0(isPhysical) a refresh asked by the bottom tab.
package com.bralefen.main.exploretag.feeds.container

import androidx.lifecycle.ViewModelStoreOwner

interface HomeSquareOwner : ViewModelStoreOwner {
    fun jd(): Int

    fun w0()

    fun n0(isPhysical: Boolean)
}
