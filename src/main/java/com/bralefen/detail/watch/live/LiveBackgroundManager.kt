/*
 * Manages at most one background image widget and one video widget on a render surface through
 * VideoRenderEngine, with gradient fills as the fallback. The loading paths (showBackground,
 * showBackgroundImage, setVideoBackground) first clear what is shown via clearBackground, which
 * can also paint the default gradient, and then add a new widget. setBackgroundImage reuses an
 * existing image widget by swapping its bitmap and layout instead of adding another.
 */
package com.bralefen.detail.watch.live

import android.graphics.Bitmap
import android.graphics.Rect
import android.text.TextUtils
import com.engine.glide.GlideImageLoader
import com.bralefen.env.AppEnvLite
import com.bralefen.env.WidgetZorder
import com.bralefen.utils.LivingLog
import com.bralefen.video_render.DisplayMode
import com.bralefen.video_render.engine.TargetScreenSurface
import com.bralefen.video_render.engine.VideoRenderEngine
import com.bralefen.video_render.widget.BitmapWidget
import com.bralefen.video_render.widget.H264Widget
import jp.wasabeef.glide.transformations.BlurTransformation

class LiveBackgroundManager {

    /**
     * 应用默认的增强渐变背景，用于重置到默认状态
     */
    private fun applyGradientBg(renderSurface: TargetScreenSurface) {
        VideoRenderEngine.setBackgroundGradient(GRADIENT_COLORS, GRADIENT_POINTS, arrayOf(renderSurface))
    }

    /**
     * Null means no image widget is registered with the engine, and the next setBackgroundImage
     * with a bitmap and surface creates one.
     */
    private var imageWidget: BitmapWidget? = null
    /**
     * Set only by setVideoBackground after renderVideo adds it; cleared by clearBackground.
     */
    private var videoWidget: H264Widget? = null

    // ================== 增强的渐变背景功能 ==================
    companion object {
        private val GRADIENT_COLORS = intArrayOf(
            0x2A0056,
            0x2D084C,
            0x211E26,
            0x211E26,
        )

        private val GRADIENT_POINTS = floatArrayOf(
            0.0f,
            0.25f,
            0.7f,
            1.0f
        )
    }

    /**
     * 显式重置：清除所有贴图，回到初始的渐变状态
     */
    fun resetBackground(renderSurface: TargetScreenSurface?) {
        renderSurface?.let {
            // Paints the default gradient before dropping widgets; without a surface only the
            // image widget is released and any video widget is kept.
            clearBackground(true, it)
        }
        releaseImageWidget()
    }

    fun pauseVideo() {
        videoWidget?.pause()
    }

    fun resumeVideo() {
        videoWidget?.resume()
    }

    /**
     * setGradientBackground
     * @param colors ColorInt array (IntArray)
     * @param points Position of each color (FloatArray)
     */
    fun setGradientBackground(
        targetScreenSurface: TargetScreenSurface?,
        colors: IntArray,
        points: FloatArray,
    ) {
        // A null surface leaves the current widgets untouched.
        val renderSurface = targetScreenSurface ?: return
        // 清除现有壁纸
        clearBackground(false, renderSurface)
        // 使用传入的颜色构建渐变背景
        VideoRenderEngine.setBackgroundGradient(colors, points, arrayOf(renderSurface))
    }

    fun releaseWallPaper(targetScreenSurface: TargetScreenSurface?) {
        clearBackground(false, targetScreenSurface)
    }

    // ================== 基础能力 ==================
    fun clearBackground(useGradientBg: Boolean, renderSurface: TargetScreenSurface?) {
        // The gradient is painted only when asked and a surface is given; widgets are removed
        // either way, even with a null surface.
        if (useGradientBg) {
            renderSurface?.let {
                applyGradientBg(it)
            }
        }
        releaseImageWidget()
        videoWidget?.let {
            VideoRenderEngine.removeWidget(it, true)
            videoWidget = null
        }
    }


    fun releaseImageWidget() {
        synchronized(this) {
            //取消图片挂件的渲染
            imageWidget?.let {
                VideoRenderEngine.removeWidget(it, true)
                imageWidget = null
            }
        }
    }

    fun setBackgroundImage(
        bitmap: Bitmap?,
        targetScreenSurface: TargetScreenSurface?,
        layout: Rect?
    ) {
        synchronized(this) {
            LivingLog.d("WatchBackground", "setBackgroundImage $bitmap $targetScreenSurface")
            // A null or recycled bitmap removes the current image instead of drawing it; a null
            // surface makes the call do nothing.
            if (bitmap == null || bitmap.isRecycled) {
                releaseImageWidget()
                return
            }
            if (targetScreenSurface != null) {
                val screenRect = layout ?: targetScreenSurface.getRenderRect()
                // The first image creates a CLIP-mode widget at the background z-order; later
                // calls swap the bitmap and layout in place.
                if (imageWidget == null) {
                    val zorder = WidgetZorder.background.ordinal
                    imageWidget = BitmapWidget(bitmap, true, false, false, false, zorder)
                    VideoRenderEngine.addWidget(
                        imageWidget!!,
                        targetScreenSurface,
                        screenRect,
                        DisplayMode.CLIP
                    )
                } else {
                    imageWidget?.updateBitmap(bitmap, true)
                    VideoRenderEngine.updateWidgetLayout(
                        imageWidget!!,
                        screenRect,
                        targetScreenSurface
                    )
                }
            }
        }
    }

    fun renderVideo(
        renderSurface: TargetScreenSurface,
        h264Widget: H264Widget,
        layout: Rect?,
        mode: Int,
        loop: Boolean,
        mute: Int
    ) {
        val screenRect = layout ?: renderSurface.getRenderRect()
        val displayMode =
            when (mode) {
                0 -> DisplayMode.CLIP
                1 -> DisplayMode.FIT
                else -> DisplayMode.FULL
            }
        // Only mute == 1 mutes; 0 or any other value plays sound.
        h264Widget.setMute(mute == 1)
        h264Widget.setLoop(loop)
        VideoRenderEngine.addWidget(h264Widget, renderSurface, screenRect, displayMode)
    }

    @JvmOverloads
    suspend fun showBackground(
        targetScreenSurface: TargetScreenSurface?,
        imgUrl: String,
        useBlur: Boolean = false,
        layout: Rect? = null,
        bmpTrans: (Bitmap, Rect) -> Bitmap? = ::handleBgBmp
    ) {
        if (TextUtils.isEmpty(imgUrl)) {
            releaseWallPaper(targetScreenSurface)
            return
        }
        // Glide applies blur radius 25 while loading, before bmpTrans runs.
        val transformation = if (useBlur) BlurTransformation(25) else null

        val imageLoader = GlideImageLoader.getInstance()
        val bitmap = imageLoader.loadBitmap(imgUrl, AppEnvLite.getContext(), transformation)
        // Old widgets are cleared only after a usable bitmap arrives, so a failed load leaves the
        // previous background showing; bmpTrans gets the layout, or the surface rect when layout
        // is null.
        if (targetScreenSurface != null && bitmap != null && !bitmap.isRecycled) {
            releaseWallPaper(targetScreenSurface)
            val realBitmap = bmpTrans(bitmap, layout ?: targetScreenSurface.getRenderRect())
            setBackgroundImage(realBitmap, targetScreenSurface, layout)
        }

    }


    fun setVideoBackground(
        renderSurface: TargetScreenSurface?,
        videoUrl: String?,
        layout: Rect?,
        useGradientBg: Boolean?,
        mode: Int = 0, // 0: CLIP, 1: FIT, 2 FULL
        loop: Boolean = true,
        mute: Int = 1,
    ) {
        renderSurface ?: return
        if (videoUrl.isNullOrEmpty()) return
        // Removes any image and previous video before the new widget is added, so one background
        // widget is shown at a time.
        clearBackground(useGradientBg == true, renderSurface)
        val widget = H264Widget(videoUrl)
        renderVideo(renderSurface, widget, layout, mode, loop, mute)
        videoWidget = widget
    }

    suspend fun showBackgroundImage(
        renderSurface: TargetScreenSurface,
        imgUrl: String,
        layout: Rect?,
        useGradientBg: Boolean?
    ) {
        // Clears first so the gradient, when requested, shows while the image loads;
        // showBackground clears again once the bitmap is ready.
        clearBackground(useGradientBg == true, renderSurface)
        showBackground(renderSurface, imgUrl, layout = layout)
    }

}
