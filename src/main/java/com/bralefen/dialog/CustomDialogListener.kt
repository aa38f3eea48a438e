package com.bralefen.dialog

/**
 * Told which button of a CustomDialogNew was clicked: 1 for confirm, 0 for cancel.
 */
interface CustomDialogListener {
    fun onclick(index: Int)
}
