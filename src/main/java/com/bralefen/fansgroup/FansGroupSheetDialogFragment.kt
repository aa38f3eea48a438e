package com.bralefen.fansgroup

import android.app.Dialog
import android.os.Bundle
import android.view.Gravity
import android.view.WindowManager
import androidx.fragment.app.DialogFragment

/** The fans-group sheets' window: at the bottom of the screen, transparent, 60% of its height. */
abstract class FansGroupSheetDialogFragment : DialogFragment() {

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState)
        dialog.window?.let {
            it.setGravity(Gravity.BOTTOM)
            it.setBackgroundDrawableResource(android.R.color.transparent)
        }
        return dialog
    }

    override fun onStart() {
        super.onStart()
        val height = (resources.displayMetrics.heightPixels * 0.6f).toInt()
        dialog?.window?.setLayout(WindowManager.LayoutParams.MATCH_PARENT, height)
    }
}
