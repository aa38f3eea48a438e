package com.bralefen.live.bean

/**
 * One item of the beauty panel (a face sticker) under its key (its id), chosen or not; a local
 * item is one of the app's own face effects rather than a downloaded gift effect.
 */
data class ItemData(val key: String, private val selected: Boolean = false, private val local: Boolean = false) {
    val id: String
        get() = key

    fun isSelected(): Boolean = selected

    fun isLocal(): Boolean = local
}
