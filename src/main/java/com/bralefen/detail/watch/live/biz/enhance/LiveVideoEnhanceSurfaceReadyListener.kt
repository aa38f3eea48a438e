/*
 * Callback that receives a render surface once it is ready.
 */
package com.bralefen.detail.watch.live.biz.enhance

import com.bralefen.video_render.engine.TargetScreenSurface

interface LiveVideoEnhanceSurfaceReadyListener {
    fun onSurfaceReady(renderSurface: TargetScreenSurface)
}
