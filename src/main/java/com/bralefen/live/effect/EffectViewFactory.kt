/*
 * Creates, swaps and resets the effect manager shown inside a root ViewGroup. switchMode picks
 * NormalEffectViewManager for mode 0 or any unknown mode and ByteEffectViewManager for 1. It
 * rebuilds when the mode changes, or when the root is empty or no manager exists. listener must be
 * set before switchMode, since it is passed on only when a manager is created.
 */
package com.bralefen.live.effect

import android.os.Handler
import android.view.ViewGroup

class EffectViewFactory {
    private var manager: BaseEffectViewManager? = null
    var listener: EffectDialogListener? = null
    private var mode = 0

    /**
     * Handler and listener are set before initView, so the manager has both when it builds its
     * view.
     */
    private fun createManager(isLandscape: Boolean, root: ViewGroup,handler: Handler) {
        manager = when (mode) {
            0 -> {
                NormalEffectViewManager()
            }
            1 -> {
                ByteEffectViewManager()
            }
            else -> NormalEffectViewManager()
        }
        manager?.let {
            it.setHandler(handler)
            it.setListener(listener)
            it.initView(isLandscape, root)
        }
    }

    fun switchMode(newMode: Int, root: ViewGroup, isLandscape: Boolean, handler: Handler) {
        // With the same mode, the current manager is kept unless root has no children or no
        // manager exists yet; since mode starts at 0, a first call with mode 0 takes this path.
        if (mode == newMode) {
            if (root.childCount == 0 || manager == null) {
                manager?.release()
                createManager(isLandscape, root, handler)
            }
        } else {
            mode = newMode
            root.removeAllViews()
            manager?.release()
            createManager(isLandscape, root, handler)
        }
    }

    /**
     * Does nothing when no manager has been created.
     */
    fun refreshManager() {
        manager?.resetEffects()
    }
}
