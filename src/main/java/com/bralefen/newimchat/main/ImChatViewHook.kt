/*
 * Takes a view with a visibility flag, or a view on attach; neither method changes any state.
 */
package com.bralefen.newimchat.main

import android.view.View

class ImChatViewHook {

    fun setViewShown(view: View, visible: Boolean) {

    }

    fun onViewAttached(view: View) {

    }
}
