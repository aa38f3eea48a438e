package com.bralefen.video.widget

/**
 * Told when a bottom sheet (the dynamic detail's comment sheet) is dismissed.
 */
interface OnBottomSheetDialogFragmentListener {
    fun onSheetDismissed()
}
