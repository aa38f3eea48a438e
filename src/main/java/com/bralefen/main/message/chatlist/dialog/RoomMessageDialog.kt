/*
 * Shows a caller-supplied view as a dialog covering half the screen: the right half in landscape,
 * the bottom half otherwise. The view and orientation are private and set only by create, and both
 * the theme and the window size depend on isLandscape. listener is told when the content view has
 * been created, and onDismissListener after each dismissal.
 */
package com.bralefen.main.message.chatlist.dialog

import android.content.DialogInterface
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import androidx.fragment.app.DialogFragment
import com.bralefen.baseui.R

class RoomMessageDialog : DialogFragment() {

    interface OnDismissListener {
        fun onDismiss()
    }

    interface RoomMessageDialogListener {
        fun onViewReady()
    }

    companion object {
        @JvmStatic
        fun create(contentView: View, isLandscape: Boolean): RoomMessageDialog {
            val dialog = RoomMessageDialog()
            dialog.contentView = contentView
            dialog.isLandscape = isLandscape
            return dialog
        }
    }

    var onDismissListener: OnDismissListener? = null
    var listener: RoomMessageDialogListener? = null
    private var contentView: View? = null
    private var isLandscape:Boolean = false

    override fun getTheme(): Int {
        // Picks one of two base UI styles by orientation, so isLandscape has to be set before
        // DialogFragment builds the dialog.
        return if (isLandscape) R.style.h else R.style.i
    }

    fun isDialogShowing(): Boolean {
        return dialog?.isShowing ?: false
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Returns the view set by create; an instance built without create has null here and shows
        // no content view.
        return contentView
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        listener?.onViewReady()
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        onDismissListener?.onDismiss()
    }

    override fun onStart() {
        super.onStart()
        // Sizing is skipped when the fragment has no activity or the dialog has no window.
        val context = activity ?: return
        val window = dialog?.window ?: return
        val dm = context.resources.displayMetrics

        val width: Int;
        val height: Int
        // Example: a 1080x2340 portrait screen gives a 1080x1170 window, and a 2340x1080 landscape
        // screen gives 1170x1080.
        if (isLandscape) {
            width = (dm.widthPixels * 0.5).toInt()
            height = dm.heightPixels
        } else {
            width = dm.widthPixels
            height = (dm.heightPixels * 0.5).toInt()
        }

        val windowAttributes = window.attributes
        windowAttributes.width = width
        windowAttributes.height = height
        windowAttributes.gravity = if (isLandscape) Gravity.RIGHT else Gravity.BOTTOM
        window.attributes = windowAttributes
        // Keeps the window from resizing or panning when the soft keyboard opens.
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING)
    }
}
