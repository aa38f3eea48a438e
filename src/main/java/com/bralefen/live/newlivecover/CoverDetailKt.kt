/*
 * Extensions over the sealed CoverItem, where only CoverPicture carries a detail, an image or
 * check state. withCheckState returns a copy, and a CoverPlusHolder yields null or comes back
 * unchanged.
 */
package com.bralefen.live.newlivecover

fun CoverItem.toCoverDetail(): CoverDetail? {
    return when (this) {
        is CoverPicture -> pic
        is CoverPlusHolder -> null
    }
}

val CoverItem.coverImg: String?
    get() {
        return when (this) {
            is CoverPicture -> pic.img
            is CoverPlusHolder -> null
        }
    }

fun CoverItem.withCheckState(isChecked: Boolean, isCheckAll: Boolean): CoverItem {
    return when (this) {
        is CoverPicture -> copy(isChecked = isChecked, isCheckAll = isCheckAll)
        is CoverPlusHolder -> this
    }
}

/**
 * The width goes to setSelectedIndex and the height to setScrollOffset. On a CoverPlusHolder
 * nothing happens.
 */
fun CoverItem.setSize(width: Int, height: Int) {
    if (this is CoverPicture) {
        setSelectedIndex(width)
        setScrollOffset(height)
    }
}
