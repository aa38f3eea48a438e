package com.bralefen.utils

import java.io.File

/**
 * The liquify (face reshaping) settings of a downloaded face gift: the text of the gift folder's
 * liquify.json, empty when the gift has none.
 */
object LiquifyManager {
    @JvmStatic
    fun getLiquifyString(path: String?): String {
        if (path.isNullOrEmpty()) return ""
        val file = File(path, "liquify.json")
        return if (file.isFile) file.readText() else ""
    }
}
