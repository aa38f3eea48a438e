package com.bralefen.chip

import android.app.AlertDialog
import android.content.Context

/** The prize of an opened chip: its title and text, shown in the room the chip fell in. */
class ChipGiftDialog(private val context: Context) {
    private var from: String? = null
    private var roomId: String? = null

    fun setFrom(from: String?) {
        this.from = from
    }

    fun setRoomId(roomId: String?) {
        this.roomId = roomId
    }

    fun showWithData(data: ChipGiftOpenBean) {
        val prize = data.dialog ?: return
        shownDialog = AlertDialog.Builder(context)
            .setTitle(prize.title)
            .setMessage(prize.content)
            .setPositiveButton(android.R.string.ok, null)
            .show()
    }

    private var shownDialog: AlertDialog? = null

    fun dismiss() {
        shownDialog?.dismiss()
        shownDialog = null
    }
}
