package com.bralefen.detail.watch.live.biz.upvote.bean

import android.graphics.Bitmap

/**
 * A praise event carrying a bitmap and full-screen type, matching showFullParticleBitmap's
 * parameters.
 */
data class LivePlayFullParticleAnimEvent(val newBitmap: Bitmap, val fullScreenType: Int) :
    LivePraiseEvent()
