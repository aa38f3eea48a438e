/*
 * Exposes the fragment as a no-argument function that opens its live feature guide more dialog and
 * returns that dialog's handle, which may be null.
 */
package com.bralefen.detail.watch.live

import com.bralefen.detail.watch.live.guide.LiveFeatureGuideDialogHandle

internal class LiveFeatureGuideMoreDialogSource(
    private val fragment: LiveWatchContainerFragment
) : () -> LiveFeatureGuideDialogHandle? {
    override fun invoke(): LiveFeatureGuideDialogHandle? =
        fragment.openLiveFeatureGuideMoreDialog()
}
