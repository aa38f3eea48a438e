package com.bralefen.gift.virtualimage

import com.bralefen.detail.gift.model.GiftEffectModel
import com.bralefen.virtualimage.manager.VirtualConfig
import java.io.File

/**
 * The virtual-image resource units on the device: a unit is there when its folder is installed
 * under the resource folder.
 */
class VirtualImageManager private constructor() {

    fun hasResource(unit: String?): Boolean =
        !unit.isNullOrEmpty() && File(VirtualConfig.getResourceDir() + unit).exists()

    /** Told whether a resource unit is there to play: its folder under the resource folder, or why not. */
    interface OnVirtualLoadListener {
        fun onLoadSuccess(path: String)

        fun onLoadFailed(msg: String)
    }

    /**
     * Hands [listener] the folder of a 3D gift effect (its unit, named by the archive's md5) when it
     * is installed, else a failure; units are installed by the resource preloader, so nothing is
     * fetched here ([showProgress] has nothing to show).
     */
    fun loadVirtual(effect: GiftEffectModel?, listener: OnVirtualLoadListener, showProgress: Boolean) {
        val unit = effect?.md5
        if (hasResource(unit)) {
            listener.onLoadSuccess(unit!!)
        } else {
            listener.onLoadFailed("resource unit not installed: $unit")
        }
    }

    companion object {
        private val instance = VirtualImageManager()

        @JvmStatic
        fun getInstance() = instance
    }
}
