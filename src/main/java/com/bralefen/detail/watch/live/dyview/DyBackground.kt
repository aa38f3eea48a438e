/*
 * Models every background a live-room view can show as a closed set of cases: image, video,
 * gradient, foldable avatar, and an image or video placed by an RN layout. Two marker objects
 * stand for a background that is not yet decided and one that is explicitly absent. A when over
 * the subtype can therefore cover every case. Only the gradient case overrides equality, because
 * it holds arrays.
 */
package com.bralefen.detail.watch.live.dyview

import android.graphics.Rect

sealed class DyBackground {

    companion object;

    /**
     * 图片背景
     */
    data class ImageBackground(
        val url: String,
        val force: Boolean,
        val fullRender: Boolean
    ) : DyBackground()

    /**
     * 视频背景
     */
    data class VideoBackground(
        val url: String,
        val mode: Int,
        val loop: Boolean,
        val mute: Int,
        val force: Boolean
    ) : DyBackground()

    /**
     * 渐变背景
     */
    data class GradientBackground(val colors: IntArray, val points: FloatArray) : DyBackground() {

        /**
         * Generated data-class equality would compare the arrays by reference, so two gradients
         * with equal contents would be unequal; contentEquals compares them element by element.
         */
        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (javaClass != other?.javaClass) return false

            other as GradientBackground

            if (!colors.contentEquals(other.colors)) return false
            if (!points.contentEquals(other.points)) return false

            return true
        }

        /**
         * Matches equals by hashing the array contents, so equal gradients land in the same hash
         * bucket.
         */
        override fun hashCode(): Int {
            var result = colors.contentHashCode()
            result = 31 * result + points.contentHashCode()
            return result
        }

        companion object {
            /**
             * Colors pair with DEFAULT_POINTS by index, giving four stops at 0, 0.25, 0.7 and 1.
             */
            private val DEFAULT_COLORS = intArrayOf(
                0x2A0056,
                0x2D084C,
                0x211E26,
                0x211E26,
            )
            private val DEFAULT_POINTS = floatArrayOf(
                0f,
                0.25f,
                0.7f,
                1f
            )

            /**
             * 默认渐变使用的颜色
             */
            fun getDefaultColors() = DEFAULT_COLORS

            /**
             * 默认渐变使用的点
             */
            fun getDefaultPoints() = DEFAULT_POINTS
        }

    }

    /**
     *  url 头像,折叠背景使用
     */
    data class FoldAbleAvatarBackground(
        val url: String
    ) : DyBackground()

    /**
     * RN组件添加的背景
     */
    data class RnLayoutBackground(val url: String, val layout: Rect, val isVideo: Boolean) :
        DyBackground()

    object UNDEFINED : DyBackground()

    object NO_BACKGROUND : DyBackground()

}
