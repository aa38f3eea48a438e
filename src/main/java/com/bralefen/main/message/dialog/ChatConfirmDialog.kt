/*
 * A message dialog with two buttons, built when it is constructed: the layout is inflated and both
 * buttons send clicks to the dialog itself. A click on either button calls the DismissListener's
 * callback for that side and then dismiss(). The dismiss() override calls onDismiss before the
 * base dismissal. So one button click gives two callbacks in order: onLeftClick or onRightClick,
 * then onDismiss.
 */
package com.bralefen.main.message.dialog

import android.app.Dialog
import android.content.Context
import android.text.TextUtils
import android.view.View
import android.widget.TextView
import com.bralefen.R
import com.bralefen.basecomponent.R as BaseComponentR

class ChatConfirmDialog(context: Context) : Dialog(context, BaseComponentR.style.a), View.OnClickListener {

    private var messageView : TextView ?= null
    private var leftButton : TextView ?= null
    private var rightButton : TextView ?= null
    private var dismissListener: DismissListener? = null

    init {
        initLayout()
    }

    /**
     * Must run after setContentView, because findViewById only finds views in the inflated layout.
     * The right button uses !!, so a layout without that id throws here.
     */
    fun initViews()
    {

        leftButton = findViewById(BaseComponentR.id.j0)
        rightButton = findViewById(BaseComponentR.id.R)

        leftButton?.setOnClickListener(this)
        messageView = findViewById(BaseComponentR.id.U)
        rightButton!!.setOnClickListener(this)
    }

    fun initLayout()
    {
        setContentView(R.layout.t3)
        initViews()
    }

    /**
     * The text is set even when it is empty, but an empty message hides the view with GONE, so it
     * takes no space.
     */
    fun setMessage(text: String)
    {
        messageView?.text = text
        if (TextUtils.isEmpty(text))
        {
            messageView?.visibility = View.GONE
        }
        else
        {
            messageView?.visibility = View.VISIBLE
        }
    }

    fun setDismissListener(d: DismissListener?) {
        this.dismissListener = d
    }

    /**
     * Runs for button clicks and for any direct dismiss() call, so a button's own callback is
     * always followed by onDismiss.
     */
    override fun dismiss() {
        if (dismissListener != null) {
            dismissListener?.onDismiss()
        }
        super.dismiss()
    }

    override fun onClick(v: View) {
        when(v.id) {
            BaseComponentR.id.j0 -> {
                if (dismissListener != null) {
                    dismissListener?.onLeftClick()
                }
                dismiss()
            }
            BaseComponentR.id.R -> {
                if (dismissListener != null) {
                    dismissListener?.onRightClick()
                }
                dismiss()
            }
        }
    }

    override fun show() {
        super.show()
    }

    interface DismissListener {
        fun onLeftClick()
        fun onRightClick()
        fun onDismiss()
    }
}
