/*
 * Builds a Compose outline that is narrower at the bottom than at the top: the path starts near
 * the top-left, runs down the straight left edge and across the bottom with arc corners, climbs a
 * right slant whose ends are bent by quadratic curves, and returns along the top to close.
 */
package com.bralefen.game.view

import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Outline
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.LayoutDirection
import androidx.compose.ui.unit.dp

class TrapezoidShape(
        private val bottomWidthPercent: Float = 0.85f,
        private val cornerRadius: Dp = 6.dp
) : Shape
{
    override fun createOutline(
            size: Size,
            layoutDirection: LayoutDirection,
            density: Density
    ): Outline
    {
        val radiusPx = with(density) { cornerRadius.toPx() }
        val width = size.width
        val height = size.height
        // Clamping keeps the bottom width between zero and the full width.
        val bottomWidth = width * bottomWidthPercent.coerceIn(0f, 1f)

        val path = Path()

        // 起点：左上角（圆角偏移后）
        path.moveTo(0f, radiusPx)
        // 左侧直线向下
        path.lineTo(0f, height - radiusPx)
        // 左下角圆弧
        path.arcTo(
                rect = Rect(0f, height - 2 * radiusPx, 2 * radiusPx, height),
                startAngleDegrees = 180f,
                sweepAngleDegrees = -90f,
                forceMoveTo = false
        )
        // 底部直线向右
        path.lineTo(bottomWidth - radiusPx, height)
        // 底部右下角斜边（使用二次贝塞尔曲线模拟斜角）
        val cornerOffset = (width - bottomWidth) * (radiusPx / height)
        // The curve ends where the slant is radiusPx above the bottom: cornerOffset is the slant's
        // horizontal shift over that height, so with width 100, height 40, radius 6 and
        // bottomWidth 85 it is 15*0.15 = 2.25 and the slant runs from (87.25, 34) to (97.75, 6).
        path.quadraticBezierTo(
                x1 = bottomWidth, y1 = height,
                x2 = bottomWidth + cornerOffset, y2 = height - radiusPx
        )
        // 右侧斜边（缩短以容纳右上角斜角）
        path.lineTo(width - cornerOffset, radiusPx)
        // 斜角（右上角）
        path.quadraticBezierTo(
                x1 = width, y1 = 0f,
                x2 = width - radiusPx, y2 = 0f
        )
        // 顶部直线向左
        path.lineTo(radiusPx, 0f)
        // 左上角圆弧
        path.arcTo(
                rect = Rect(0f, 0f, 2 * radiusPx, 2 * radiusPx),
                startAngleDegrees = 270f,
                sweepAngleDegrees = -90f,
                forceMoveTo = false
        )
        path.close()

        return Outline.Generic(path)
    }
}
