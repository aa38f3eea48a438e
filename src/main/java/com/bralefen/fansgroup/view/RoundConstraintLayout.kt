/*
 * Clips a ConstraintLayout and everything it draws to a rounded rectangle with a fixed 14-pixel
 * corner radius. Each layout pass records the measured size in bounds and rebuilds the clip path,
 * and draw applies that path before normal drawing, so the path stays empty until the first
 * layout.
 */
package com.bralefen.fansgroup.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Path
import android.graphics.RectF
import android.util.AttributeSet
import androidx.constraintlayout.widget.ConstraintLayout

open class RoundConstraintLayout @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
) : ConstraintLayout(context, attrs, defStyleAttr) {
    private val cornerRadius = 14f

    init {
        // Without this, a ViewGroup with no background can skip draw(), and the clip would never
        // be applied.
        setWillNotDraw(false)
    }

    private val clipPath by lazy { Path() }

    private val bounds = RectF()

    private fun updateClipPath() {
        clipPath.reset()
        clipPath.addRoundRect(bounds, cornerRadius, cornerRadius, Path.Direction.CW)
    }

    override fun draw(canvas: Canvas) {
        if (cornerRadius > 0) {
            canvas.clipPath(clipPath)
        }
        super.draw(canvas)
    }

    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        super.onLayout(changed, left, top, right, bottom)
        // Uses the view's own measured size in local coordinates starting at 0,0.
        bounds.set(0F, 0F, measuredWidth.toFloat(), measuredHeight.toFloat())
        updateClipPath()
    }

}
