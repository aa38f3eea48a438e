/*
 * Bottom-anchored confirmation dialog with cancel and confirm buttons. Each button first notifies
 * an optional dismiss listener and then closes the dialog. The constructor inflates the layout and
 * wires the buttons. `onCreate` later resizes the window to a full-width 180dp sheet with a slide
 * animation and keeps the soft keyboard hidden.
 */
package com.bralefen.personparty.dialog

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.TextView
import com.bralefen.R
import com.bralefen.dialog.CustomDialogNew
import com.bralefen.im.R as ImR
import com.bralefen.utils.DisplayUtils

class PersonalRoomQuitDialog(
    context: Context,
    themeResId: Int = R.style.dialog_theme
) : Dialog(context, themeResId), View.OnClickListener {

    /**
     * Optional; with no listener set, the buttons still dismiss the dialog.
     */
    private var dismissListener: CustomDialogNew.DismissListener? = null
    private var cancelView: TextView? = null
    private var okView: TextView? = null
    private val tag = "PersonalRoomQuitDialog"

    init {
        // Only an `Activity` context can become the owner activity; other contexts leave it unset.
        if (context is Activity) {
            setOwnerActivity(context)
        }
        setCanceledOnTouchOutside(true)
        // Must come before `bindViews`, because `findViewById` only finds views once the content
        // is set.
        setContentView(R.layout.dialog_personal_room_quit)
        bindViews()
    }

    private fun bindViews() {
        cancelView = findViewById<TextView>(R.id.tv_cancel)
        okView = findViewById<TextView>(R.id.tv_confirm)
        cancelView?.setOnClickListener(this)
        okView?.setOnClickListener(this)
    }

    fun setDismissListener(listener: CustomDialogNew.DismissListener) {
        dismissListener = listener
    }

    /**
     * The listener runs before `dismiss`, so its callback sees the dialog still showing. Clicks on
     * any other view are ignored.
     */
    override fun onClick(v: View?) {
        if (v == null) {
            return
        }
        when (v.id) {
            R.id.tv_cancel -> {
                dismissListener?.onClickCancel()
                dismiss()
            }
            R.id.tv_confirm -> {
                dismissListener?.onCLickOk()
                dismiss()
            }
            else -> Unit
        }
    }

    /**
     * Window attributes are applied here, after the base `onCreate`, rather than in `init`.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // With no window there is nothing to size, so the default layout is kept.
        val window = window ?: return
        val params = window.attributes
        params.height = DisplayUtils.dpToPx(180.0f)
        params.width = ViewGroup.LayoutParams.MATCH_PARENT
        params.gravity = Gravity.BOTTOM
        params.windowAnimations = ImR.style.dialog_slide_anim
        window.attributes = params
        // Pan mode moves the window instead of resizing it if input appears, and the keyboard is
        // never shown on open.
        window.setSoftInputMode(
            WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN or
                    WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN
        )
    }
}
