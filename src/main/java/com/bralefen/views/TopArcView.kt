package com.bralefen.views

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.RectF
import android.util.AttributeSet
import android.view.View

/**
 * A panel whose top edge is an arc, filled in [color] (the say-hello voice panel shows whether the
 * recording will be sent by it).
 */
class TopArcView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : View(context, attrs, defStyleAttr) {

    private val paint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val oval = RectF()

    var color: Int = 0xFFBDBDBD.toInt()
        set(value) {
            field = value
            invalidate()
        }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        paint.color = color
        val w = width.toFloat()
        val h = height.toFloat()
        // The arc's circle is twice as wide as the view, so only its gentle top shows.
        oval.set(-w / 2, 0f, w * 1.5f, h * 2)
        canvas.drawOval(oval, paint)
    }
}
