package com.bralefen.detail.watch.live.guide

/**
 * A dialog that the guide opened (the more-anchors list): the coordinator watches whether it is
 * still showing or was touched, and closes it when the guide ends.
 */
interface LiveFeatureGuideDialogHandle {
    fun dismiss()
    fun isShowing(): Boolean
    fun isTouched(): Boolean
}
