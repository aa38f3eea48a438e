package com.bralefen.live.bean

/**
 * One item of the beauty panel (a face sticker) under its key, chosen or not; a local one is in the
 * app's face effect folder, the others are face gifts downloaded under their id.
 */
data class ItemData(val key: String, private val selected: Boolean = false, private val local: Boolean = false) {
    val id: String get() = key

    fun isSelected(): Boolean = selected

    fun isLocal(): Boolean = local
}
