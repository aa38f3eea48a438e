package com.bralefen.knightgroup.view

import android.app.Dialog
import android.content.Context
import android.view.View
import android.view.Window
import android.widget.TextView
import com.bralefen.R

/**
 * A plain dialog with a title, a content line and a confirm/cancel button row. Either button
 * closes it; the row can be hidden, as the IM progress dialogs do while they count.
 */
class ConfirmDialog(context: Context) : Dialog(context) {

    private val titleView: TextView
    private val contentView: TextView
    private val buttons: View

    init {
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        setContentView(R.layout.knightgroup_confirm_dialog)
        titleView = findViewById(R.id.confirm_dialog_title)
        contentView = findViewById(R.id.confirm_dialog_content)
        buttons = findViewById(R.id.confirm_dialog_buttons)
        findViewById<View>(R.id.confirm_dialog_ok).setOnClickListener { dismiss() }
        findViewById<View>(R.id.confirm_dialog_cancel).setOnClickListener { dismiss() }
    }

    fun setTitleText(text: CharSequence?) {
        titleView.text = text
    }

    fun setContentText(text: CharSequence?) {
        contentView.text = text
    }

    fun setButtonsVisible(visible: Boolean) {
        buttons.visibility = if (visible) View.VISIBLE else View.GONE
    }
}
