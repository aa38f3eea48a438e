package com.bralefen.detail.refactor.livefeature.proom.utils

import com.bralefen.detail.refactor.livefeature.proom.bean.PRoomBackgroundBean

/** Party room helpers (written for the build from their callers). */
object ProomUtils {
    /**
     * A background with nothing to show (no picture, no video, no downloaded file) releases the
     * room's background rather than setting one.
     */
    @JvmStatic
    fun isReleaseBackground(background: PRoomBackgroundBean?): Boolean =
        background == null || (background.image.isNullOrEmpty() && background.dynamic_background.isNullOrEmpty() &&
            background.fileName.isNullOrEmpty())
}
