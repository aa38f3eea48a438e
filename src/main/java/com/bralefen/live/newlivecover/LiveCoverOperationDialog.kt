/*
 * Shows a bottom sheet with three actions for one cover item and passes the chosen action to a
 * Listener. onCreate inflates the layout, makes the dialog itself the click handler for the three
 * action views, and stretches the window to screen width at the bottom. onClick then maps the
 * clicked view id to the matching Listener call and closes the dialog. The action view fields only
 * hold views once onCreate has run.
 */
package com.bralefen.live.newlivecover

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.widget.RelativeLayout
import com.bralefen.R
import com.bralefen.baseui.R as BaseUiR
import com.bralefen.utils.DisplayUtils

class LiveCoverOperationDialog @JvmOverloads constructor(
    context: Context,
    private val coverItem: CoverItem,
    private val listener: Listener
) : Dialog(context, BaseUiR.style.BottomDialogStyle),View.OnClickListener {
    /**
     * These are assigned in onCreate, and reading them before the dialog is first created throws
     * because they are lateinit.
     */
    lateinit var firstActionView: View
    lateinit var secondActionView: View
    lateinit var thirdActionView: View

    override fun onClick(v: View?) {
        v ?: return
        when (v.id) {
            R.id.cover_action_first -> {
                listener.onActionFirst(coverItem)
                dismiss()
            }
            R.id.cover_action_second -> {
                listener.onActionSecond(coverItem)
                dismiss()
            }
            R.id.cover_action_third -> {
                listener.onActionThird(coverItem)
                dismiss()
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_live_cover_operation)
        firstActionView = findViewById<View>(R.id.cover_action_first).apply {
            setOnClickListener(this@LiveCoverOperationDialog)
        }
        secondActionView = findViewById<View>(R.id.cover_action_second).apply {
            setOnClickListener(this@LiveCoverOperationDialog)
        }
        thirdActionView = findViewById<View>(R.id.cover_action_third).apply {
            setOnClickListener(this@LiveCoverOperationDialog)
        }
        findViewById<View>(R.id.cover_action_cancel).setOnClickListener { dismiss() }

        setCanceledOnTouchOutside(true)
        // The attributes are copied out, edited and assigned back, so the full-width,
        // wrap-content, bottom-gravity layout takes effect.
        val attr = window?.attributes
        attr?.run {
            width = DisplayUtils.getScreenWidth()
            height = RelativeLayout.LayoutParams.WRAP_CONTENT
            gravity = Gravity.BOTTOM
        }
        window?.attributes = attr
    }

    interface Listener {
        fun onActionFirst(coverItem: CoverItem)
        fun onActionSecond(coverItem: CoverItem)
        fun onActionThird(coverItem: CoverItem)
    }
}
