/*
 * Pairs a background with its render area, background first, in the shape that BackgroundCollector
 * consumes.
 */
package com.bralefen.detail.watch.live

import com.bralefen.detail.watch.live.dyview.DyBackground
import com.bralefen.detail.watch.live.renderarea.RenderArea

/**
 * 组合背景和显示区域。
 */
class BackgroundAreaPair() {
    suspend operator fun invoke(background: DyBackground, area: RenderArea): Pair<DyBackground, RenderArea> {
        return background to area
    }
}
