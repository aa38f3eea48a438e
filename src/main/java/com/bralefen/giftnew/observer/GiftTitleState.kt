/*
 * Title visibility and heights; titleGap is titleHeight minus desTopHeight, so 40 and 12 give 28.
 */
package com.bralefen.giftnew.observer

data class GiftTitleState @JvmOverloads constructor(
    val visible: Boolean = false,
    val titleHeight: Int = 0,
    val desTopHeight: Int = 0,
) {
    val titleGap = titleHeight - desTopHeight
}
