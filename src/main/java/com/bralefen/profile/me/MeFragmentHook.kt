package com.bralefen.profile.me

import android.view.View

/**
 * What hooks onto the me page once its view is built; nothing in the tree hooks anything yet, so
 * it keeps the page's view.
 */
class MeFragmentHook {
    var view: View? = null
        private set

    fun attach(view: View) {
        this.view = view
    }
}
