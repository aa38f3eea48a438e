/*
 * Describes one share target by key, label and two drawable ids, with a mutable selection flag
 * that callers set in place.
 */
package com.bralefen.live.prepare_live

import androidx.annotation.DrawableRes

data class ShareBean(
    val key: String,
    val name: String,
    @DrawableRes val img: Int,
    @DrawableRes val selectedImg: Int,
    var isSelected: Boolean
) {
    override fun toString(): String {
        copy(isSelected = true)
        return "ShareBean(name='$name', img=$img, isSelected=$isSelected)"
    }
}
