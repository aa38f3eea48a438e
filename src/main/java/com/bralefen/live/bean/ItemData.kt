package com.bralefen.live.bean

/** One item of the beauty panel (a face sticker) under its key, chosen or not. */
data class ItemData(val key: String, private val selected: Boolean = false) {
    fun isSelected(): Boolean = selected
}
