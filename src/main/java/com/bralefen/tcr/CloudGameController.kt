package com.bralefen.tcr

import android.view.View
import android.view.ViewGroup

/** Puts the cloud game's container view into a room's view group, and takes it out again. */
class CloudGameController(private val containerView: View) {

    fun attachTo(parent: ViewGroup, index: Int) {
        if (containerView.parent === parent) return
        (containerView.parent as? ViewGroup)?.removeView(containerView)
        parent.addView(containerView, minOf(index, parent.childCount))
    }

    fun release() {
        (containerView.parent as? ViewGroup)?.removeView(containerView)
    }
}
