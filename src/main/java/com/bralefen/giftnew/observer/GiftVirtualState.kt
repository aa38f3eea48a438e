/*
 * Visibility and height state; savedViewHeight copies viewHeight when constructed.
 */
package com.bralefen.giftnew.observer

data class GiftVirtualState @JvmOverloads constructor(
    val visible: Boolean = false,
    val viewHeight: Int = 0,
) {
    val savedViewHeight = viewHeight
}
