/*
 * Decides whether the guard pendant is hidden: an IP hit always hides it, and otherwise an
 * explicit false pendant flag or a composite PK hides it.
 */
package com.bralefen.detail.watch.live.biz

import com.bralefen.detail.watch.live.LiveVideoInfo
import com.bralefen.detail.watch.live.biz.h5.pkmethods.H5UiControl

private object ShouldHideGuardPendantCheck {

    suspend fun invokeWithParams(
        isIpHit: Boolean,
        ui: H5UiControl?,
        liveVideoInfo: LiveVideoInfo
    ): Boolean {
        return if (isIpHit) {
            true
        } else {
            // A null ui gives null == false, which is false, so only isCompositePk decides.
            ui?.guardPendant == false || liveVideoInfo.isCompositePk
        }
    }
}
