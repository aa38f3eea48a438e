package com.bralefen.utils

import java.io.File

/**
 * The liquify (face reshaping) settings of a gift effect: the text of the effect folder's
 * liquify.json, which the camera widget plays with the effect; null when the effect has none.
 */
object LiquifyManager {
    @JvmStatic
    fun getLiquifyString(effectPath: String?): String? {
        if (effectPath.isNullOrEmpty()) return null
        val file = File(effectPath, "liquify.json")
        return if (file.isFile) file.readText() else null
    }
}
