package com.bralefen.beauty.manager

/**
 * Told when the user confirms a dialog of BeautyEffectManager.showDialog.
 */
interface BeautyDialogListener {
    fun onConfirm()
}
