/*
 * Takes background and render-area pairs from a flow and has the fragment's background manager
 * draw each one on the fragment's render surface. Each pair goes through applyBackground. It reads
 * the clip state and rectangles from a room area and may replace a missing background with the
 * feed author's avatar. It then picks the manager call by background type: image, video, gradient,
 * avatar or wallpaper release. While the fragment has no render surface, nothing is applied.
 */
package com.bralefen.detail.watch.live

import android.graphics.Bitmap
import android.graphics.Rect
import com.bralefen.bean.feed.BaseFocusFeed
import com.bralefen.detail.watch.live.dyview.DyBackground
import com.bralefen.detail.watch.live.renderarea.RenderArea
import com.bralefen.detail.watch.live.renderarea.RoomRenderArea
import kotlinx.coroutines.flow.FlowCollector

/**
 * 收集背景和渲染区域并触发背景渲染更新。
 */
class BackgroundCollector(private val fragment: LiveVideoFragment) 
    : FlowCollector<Pair<DyBackground, RenderArea>> {

    override suspend fun emit(value: Pair<DyBackground, RenderArea>) {
        applyBackground(value)
    }

    suspend fun applyBackground(value: Pair<DyBackground, RenderArea>) {
        var background = value.first
        val area = value.second
        val surface = fragment.renderSurface
        "handleBackGround:$background,area:$area renderSurface:${surface}"
        // The surface is read again here; with no surface the pair is dropped and the current
        // background stays as it is.
        val currentSurface = fragment.renderSurface ?: return
        // For any area that is not a RoomRenderArea, isClipped is false and both rectangles are
        // null.
        val room = area as? RoomRenderArea
        val isClipped = room?.isClipped == true
        val adjusted = room?.adjustedRect
        // 复制一份，避免修改区域内的原始矩形
        val videoRect = adjusted?.let { Rect(it) }
        val screenRect = room?.screenRect
        // A clipped room with no background gets the author's avatar instead, if the feed has a
        // non-empty avatar URL; otherwise it falls through to releasing the wallpaper.
        if (background == DyBackground.NO_BACKGROUND && isClipped) {
            val feed: BaseFocusFeed? = fragment.liveWatch.liveFeed
            val url = feed?.author?.avatar
            if (!url.isNullOrEmpty()) background = DyBackground.FoldAbleAvatarBackground(
                url)
        }
        when (background) {
            is DyBackground.ImageBackground -> {
                // With fullRender the image covers the screen rectangle, not the video rectangle.
                val rect = if (background.fullRender) screenRect else videoRect
                fragment.backgroundManager.showBackgroundImage(
                    currentSurface,
                    background.url,
                    rect,
                    isClipped
                )
            }
            is DyBackground.VideoBackground -> {
                fragment.backgroundManager.setVideoBackground(
                    currentSurface,
                    background.url,
                    videoRect,
                    isClipped,
                    background.mode,
                    background.loop,
                    background.mute
                )
            }
            is DyBackground.GradientBackground -> {
                fragment.backgroundManager.setGradientBackground(
                    currentSurface,
                    background.colors,
                    background.points
                )
            }
            is DyBackground.FoldAbleAvatarBackground -> {
                // The avatar is drawn over the screen rectangle, and the loaded bitmap is passed
                // through transformBitmap before use.
                fragment.backgroundManager.showBackground(
                    currentSurface,
                    background.url,
                    true,
                    screenRect
                ) { bitmap, rect -> transformBitmap(bitmap, rect) }
            }
            is DyBackground.RnLayoutBackground -> {
                if (!background.isVideo) {
                    fragment.backgroundManager.showBackgroundImage(
                        currentSurface,
                        background.url,
                        videoRect,
                        isClipped
                    )
                } else {
                    // An RN layout video passes 0 in the position where other video backgrounds
                    // pass their mode.
                    fragment.backgroundManager.setVideoBackground(
                        currentSurface,
                        background.url,
                        videoRect,
                        isClipped,
                        0
                    )
                }
            }

            DyBackground.NO_BACKGROUND -> {
                fragment.backgroundManager.releaseWallPaper(currentSurface)
            }

            // UNDEFINED changes nothing, unlike NO_BACKGROUND, which releases the wallpaper.
            DyBackground.UNDEFINED -> {}
        }
    }
    /**
     * Falls back to the original bitmap when cropTo916 returns null.
     */
    private fun transformBitmap(origin: Bitmap, area: Rect): Bitmap = cropTo916(origin) ?: origin
}
