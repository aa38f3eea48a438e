/*
 * Adapts a LiveGusseDialog to LiveFeatureGuideDialogHandle by forwarding the dismiss, showing and
 * touch queries straight to the wrapped dialog.
 */
package com.bralefen.detail.watch.live

import com.bralefen.live.guesslike.LiveGusseDialog

internal class GuideMoreDialogHandle(
    private val dialog: LiveGusseDialog
) : com.bralefen.detail.watch.live.guide.LiveFeatureGuideDialogHandle {
    override fun dismiss() {
        dialog.resetAndDismiss()
    }

    override fun isShowing(): Boolean = dialog.isShowing()

    override fun isTouched(): Boolean = dialog.isTouchActive()
}
