package com.bralefen.gift.virtualimage

import com.bralefen.virtualimage.manager.VirtualConfig
import java.io.File

/**
 * The virtual-image resource units on the device: a unit is there when its folder is installed
 * under the resource folder.
 */
class VirtualImageManager private constructor() {

    fun hasResource(unit: String?): Boolean =
        !unit.isNullOrEmpty() && File(VirtualConfig.getResourceDir() + unit).exists()

    companion object {
        private val instance = VirtualImageManager()

        @JvmStatic
        fun getInstance() = instance
    }
}
