package com.bralefen.live.prepare.fragment

import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.bottomsheet.BottomSheetDialogFragment

/**
 * A sheet that rises from the bottom of the screen (the prepare-live settings and the pickers
 * opened from them). It opens fully expanded and closes at once when dragged down, without
 * stopping half-way.
 */
open class BaseBottomFragment : BottomSheetDialogFragment() {

    override fun onStart() {
        super.onStart()
        (dialog as? BottomSheetDialog)?.behavior?.apply {
            skipCollapsed = true
            state = BottomSheetBehavior.STATE_EXPANDED
        }
    }
}
