/*
 * Waits one second inside a coroutine, then closes the view model's prepare dialog, but only if
 * the activity still exists and is not finishing.
 */
package com.bralefen.detail.watch.live.biz.proom

import kotlinx.coroutines.delay

internal suspend fun dismissPrepareDialogAfterDelay(model: LiveProomLinkViewModel) {
    delay(1000L)

    val activity = model.getActivity()
    if (activity == null || activity.isFinishing) return

    model.prepareDialog?.dismiss()
}
