package com.bralefen.detail.refactor.livefeature.actionbar.dialog

import android.app.AlertDialog
import android.content.Context
import android.widget.CheckBox
import com.bralefen.R
import com.bralefen.detail.refactor.livefeature.actionbar.bean.ExternalGiftSequenceBean

/**
 * Asks before an external gift is sent: the bean's confirm texts and price, and a box to skip the
 * question next time (confirm gets 1 when it is ticked, else 0).
 */
class ExternalGiftSequenceConfirmDialog(context: Context) : AlertDialog(context) {

    abstract class GiftSequenceDialogClickListener {
        abstract fun cancel()
        abstract fun confirm(showConfirmContent: Int)
    }

    private var listener: GiftSequenceDialogClickListener? = null
    private val skipBox = CheckBox(context)

    fun bindData(data: ExternalGiftSequenceBean) {
        val content = data.confirmContent
        setMessage(listOfNotNull(content?.textOne, content?.amountContent, content?.textTwo)
            .filter { it.isNotEmpty() }.joinToString("\n"))
        skipBox.text = content?.textThree
        setView(skipBox)
        setButton(BUTTON_POSITIVE, context.getString(R.string.ok)) { _, _ ->
            listener?.confirm(if (skipBox.isChecked) 1 else 0)
        }
        setButton(BUTTON_NEGATIVE, context.getString(R.string.cancel)) { _, _ -> listener?.cancel() }
    }

    fun setClickListener(listener: GiftSequenceDialogClickListener?) {
        this.listener = listener
    }
}
