/*
 * A two-button confirmation dialog that shows a message with confirm and cancel buttons. Both
 * buttons only forward their click to the OnClickListenerInterface set through setClickListener.
 * Clicks made before a listener is set do nothing, and closing the dialog is left to that
 * listener. setDialogTexts fills the message and both button labels, and it works only after the
 * constructor has bound the views.
 */
package com.bralefen.p2pvideo.view

import android.content.Context
import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView
import com.bralefen.R
import com.bralefen.base.CustomBaseDialog

class ConfirmDialog(context: Context) : CustomBaseDialog(context) {
    lateinit var hostContext: Context;
    private var rootLayout: RelativeLayout? = null
    private var cancelButton: TextView? = null
    private var sureButton: TextView? = null
    private var contentTextView: TextView? = null
    private var listener: OnClickListenerInterface? = null

    init {
        hostContext = context
        initDialog()
    }

    fun setClickListener(clickListener: OnClickListenerInterface) {
        listener = clickListener
    }

    /**
     * onConfirm and onCancel are called by the sure and cancel buttons respectively.
     */
    interface OnClickListenerInterface{
        fun onConfirm()
        fun onCancel()
    }

    private fun initDialog() {
        setContentView(R.layout.dialog_confirm_view)
        initViews()
    }

    fun initViews() {
        rootLayout = findViewById(R.id.root_layout)
        cancelButton = findViewById(R.id.cancel_text)
        sureButton = findViewById(R.id.sure_text)
        contentTextView = findViewById(R.id.content)
        sureButton?.setOnClickListener(object: View.OnClickListener {
            override fun onClick(view: View?) {
                listener?.onConfirm()
            }

        })
        cancelButton?.setOnClickListener(object: View.OnClickListener {
            override fun onClick(view: View?) {
                listener?.onCancel()
            }

        })
    }

    fun setDialogTexts(contentText: String, sureText: String, cancelText: String) {
        cancelButton?.setText(cancelText)
        sureButton?.setText(sureText)
        contentTextView?.setText(contentText)
    }


}
