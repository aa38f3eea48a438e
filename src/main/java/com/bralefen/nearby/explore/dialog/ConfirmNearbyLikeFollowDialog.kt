/*
 * Shows a two-button confirmation dialog with a formatted like count and reports the choice to an
 * optional DismissListener. The constructor inflates the layout and wires both buttons, so
 * setLikeCount can be called right after construction. A click on either button calls onConfirm or
 * onCancel and then dismisses the dialog.
 */
package com.bralefen.nearby.explore.dialog

import android.app.Dialog
import android.content.Context
import android.view.View
import android.widget.TextView
import com.bralefen.nearby.live.R
import com.bralefen.utils.StringUtilsLite

class ConfirmNearbyLikeFollowDialog(context: Context) : Dialog(context, com.bralefen.basecomponent.R.style.a), View.OnClickListener{

    private var likeCountView: TextView? = null
    private var confirmButton: TextView? = null
    private var cancelButton: TextView? = null
    private var dismissListener: DismissListener? = null

    init {
        setupContent()
    }

    fun initViews() {
        likeCountView = findViewById(R.id.p0)
        confirmButton = findViewById(R.id.q0)
        cancelButton = findViewById(R.id.o0)
        confirmButton?.setOnClickListener(this)
        cancelButton?.setOnClickListener(this)
    }

    fun setupContent() {
        setContentView(R.layout.c)
        initViews()
    }

    fun setDismissListener(listener: DismissListener?) {
        dismissListener = listener
    }

    fun setLikeCount(likeCount: Int) {
        // The non-null assertion relies on init having run setupContent; the count is passed as
        // the format argument of the string resource.
        likeCountView!!.text = StringUtilsLite.getString(R.string.h, likeCount)
    }

    override fun onClick(v: View) {
        val id = v.id
        if (id == R.id.q0) {
            // The listener runs before dismiss, and the dialog is dismissed even when no listener
            // is set.
            if (dismissListener != null) {
                dismissListener!!.onConfirm()
            }
            dismiss()
        } else if (id == R.id.o0) {
            if (dismissListener != null) {
                dismissListener!!.onCancel()
            }
            dismiss()
        }
    }

    interface DismissListener {
        fun onConfirm()
        fun onCancel()
    }

    override fun show() {
        try {
            super.show()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

}
