/*
 * Shows a dialog with a message line and a hint view that also works as the close control; the
 * views are bound during construction. Tapping the hint notifies the optional DismissListener,
 * then dismisses the dialog.
 */
package com.bralefen.live.prepare.dialog

import android.app.Activity
import android.app.Dialog
import android.text.TextUtils
import android.view.View
import android.widget.TextView

import com.bralefen.R
import com.bralefen.knightgroup.R as KnightGroupR

class PrepareLiveEditorMessageDialog(context: Activity)
    : Dialog(context, R.style.g) ,View.OnClickListener  {

    /**
     * These null defaults run before the init block below; if they were declared after it, they
     * would wipe the views bound there.
     */
    private var messageView: TextView? = null
    private var hintView: TextView? = null
    private var dismissListener: DismissListener? = null

    private var message: String? = null
    private var hint: String? = null

    init {
        init()
    }

    private fun init() {
        setContentView(R.layout.gf)
        bindViews()
    }

    fun bindViews() {
        messageView = findViewById<View>(KnightGroupR.id.c2) as TextView
        hintView = findViewById<View>(KnightGroupR.id.K2) as TextView
        hintView?.setOnClickListener(this)
        // Runs while both fields are still null, so the message view starts hidden and the
        // layout's own hint text stays.
        setMessage(message)
        setHint(hint)
    }

    fun setMessage(message: String?) {
        if (messageView == null) {
            return
        }
        this.message = message
        messageView?.let { it.text = message }
        messageView?.let { it.visibility = if (TextUtils.isEmpty(message)) View.GONE else View.VISIBLE }
    }

    fun setDismissListener(dismissListener: DismissListener?) {
        this.dismissListener = dismissListener
    }

    fun setHint(hint: String?) {
        // Empty or null input is ignored, which keeps the previous hint.
        if (TextUtils.isEmpty(hint)) {
            return
        }
        this.hint = hint
        hintView?.let { it.text = hint }
    }

    override fun onClick(v: View){
        if (v.id == KnightGroupR.id.K2) {
            dismissListener?.onDismiss()
            this.dismiss()
        }
    }

    override fun show() {
        // Any exception from showing is dropped, so show always returns normally.
        try {
            super.show()
        } catch (e: Exception) {}
    }

    interface DismissListener {
        fun onDismiss()
    }
}
