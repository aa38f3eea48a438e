package com.bralefen.proom.link

import android.app.Activity
import android.app.Dialog
import android.view.Gravity
import android.widget.LinearLayout
import android.widget.TextView
import com.bralefen.R
import com.bralefen.proom.ProomLinkInterface

/**
 * Applying to link in a party room (written for the build from the link view model): a tip line
 * (how many have applied) and the apply and cancel choices. A user who may link as host applies as
 * host unless the room allows guests only.
 */
class ProomLinkPrepareDialog(
    activity: Activity,
    private val isHost: Boolean,
    private val isGuest: Boolean,
    private val isAdmin: Boolean,
    private val onlyGuest: Boolean
) : Dialog(activity) {

    /** The user's choice: cancel, or apply (as host or not, as admin or not). */
    interface LinkPrepareListener {
        fun onCancel()
        fun onApply(isApplyHost: Boolean, isAdmin: Boolean, proomLinkListener: ProomLinkInterface?)
    }

    private var listener: LinkPrepareListener? = null
    private val tipView = TextView(activity).apply { gravity = Gravity.CENTER }
    private val applyView = TextView(activity).apply {
        gravity = Gravity.CENTER
        setText(R.string.proom_link_apply)
        setOnClickListener { listener?.onApply(isHost && !onlyGuest, isAdmin, null) }
    }

    init {
        val cancel = TextView(activity).apply {
            gravity = Gravity.CENTER
            setText(R.string.proom_link_cancel)
            setOnClickListener {
                listener?.onCancel()
                dismiss()
            }
        }
        setContentView(LinearLayout(activity).apply {
            orientation = LinearLayout.VERTICAL
            addView(tipView)
            addView(applyView)
            addView(cancel)
        })
    }

    fun setLinkPrepareListener(listener: LinkPrepareListener?) {
        this.listener = listener
    }

    /** The tip while not applied ("" clears it). */
    fun setApplyTip(tip: String) {
        tipView.text = tip
        applyView.isEnabled = true
    }

    /** The tip once applied ("" clears it); applying again is off. */
    fun setAppliedTip(tip: String) {
        tipView.text = tip
        applyView.isEnabled = false
    }
}
