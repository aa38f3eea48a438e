/*
 * Sealed base whose check flags come from constructor values unless a subtype overrides them.
 */
package com.bralefen.live.newlivecover

sealed class CoverItem(private val checked: Boolean, private val checkAll: Boolean) {
    open val isCheckAll: Boolean get() = checkAll
    open val isChecked: Boolean get() = checked
}
