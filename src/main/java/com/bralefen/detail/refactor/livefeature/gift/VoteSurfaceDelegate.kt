package com.bralefen.detail.refactor.livefeature.gift

import android.graphics.Bitmap
import com.bralefen.views.VoteSurface

/** The room's full-screen particle surface as the big-gift queue uses it. */
interface VoteSurfaceDelegate {
    /** True while a full-screen particle animation plays; the queue waits for it. */
    fun isPlaying(): Boolean

    fun playFullParticleAnim(newBitmap: Bitmap, fullScreenType: Int)

    fun setEnabled(enabled: Boolean)

    fun setPlayFullParticleAnimCallBack(callBack: VoteSurface.playFullParticleAnimCallBack)
}
