/*
 * Lets static callers reach the most recently constructed helper through a weak reference, so
 * virtual-image changes go to its listener without keeping the helper alive.
 */
package com.bralefen.ogre

import com.bralefen.video_render.widget.LiveCameraEffectWidget
import java.lang.ref.WeakReference

class VirtualLiveImageHelper {
    private var listener: VirtualLiveImageHelperListener? = null

    fun getListener(): VirtualLiveImageHelperListener? {
        return this.listener
    }

    companion object {
        private var currentInstance: WeakReference<VirtualLiveImageHelper>? = null

        val instance: VirtualLiveImageHelper?
            get() {
                val reference = currentInstance
                return reference?.get()
            }

        fun notifyListener(isLocal: Boolean, isFrontCameraMode: Boolean, widget: LiveCameraEffectWidget?) {
            // Does nothing when no helper is still reachable or the helper has no listener.
            val helper = instance ?: return
            val l = helper.getListener() ?: return
            l.onVirtualImageChanged(isLocal, isFrontCameraMode, widget)
        }
    }

    init {
        // Each new helper replaces the previous one as notifyListener's target.
        currentInstance = WeakReference(this)
    }
}
