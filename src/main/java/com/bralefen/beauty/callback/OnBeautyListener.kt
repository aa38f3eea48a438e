package com.bralefen.beauty.callback

/**
 * Told when the beauty chooser is left, so the dialog holding it can close.
 */
interface OnBeautyListener {
    fun onClose()
}
