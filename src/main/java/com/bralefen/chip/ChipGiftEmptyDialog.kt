package com.bralefen.chip

import android.app.AlertDialog
import android.content.Context
import com.bralefen.R

/** An opened chip that held nothing. */
class ChipGiftEmptyDialog(private val context: Context) {
    fun show() {
        shownDialog = AlertDialog.Builder(context)
            .setMessage(R.string.chip_gift_empty)
            .setPositiveButton(android.R.string.ok, null)
            .show()
    }

    private var shownDialog: AlertDialog? = null

    fun dismiss() {
        shownDialog?.dismiss()
        shownDialog = null
    }
}
