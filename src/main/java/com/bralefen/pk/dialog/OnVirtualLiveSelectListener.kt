package com.bralefen.pk.dialog

/**
 * Hears the mode picked in the link preview: 0 video, 1 audio, 2 ar (a virtual role), or that the
 * preview was left without a pick.
 */
interface OnVirtualLiveSelectListener {
    fun onModeSelected(mode: Int)

    fun onSelectCancelled()
}
