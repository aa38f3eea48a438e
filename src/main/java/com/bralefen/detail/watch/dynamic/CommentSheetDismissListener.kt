/*
 * Handles the bottom-sheet dismiss callback by doing nothing, so dismissing a sheet triggers no
 * action.
 */
package com.bralefen.detail.watch.dynamic

import com.bralefen.video.widget.OnBottomSheetDialogFragmentListener

class CommentSheetDismissListener : OnBottomSheetDialogFragmentListener {
    override fun onSheetDismissed() {
        // doNothing
    }
}
