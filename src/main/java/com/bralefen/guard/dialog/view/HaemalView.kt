package com.bralefen.guard.dialog.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.util.AttributeSet
import android.view.View

/**
 * The seat holder's blood bar: a red bar over a dark track, filled blood/total of its width.
 */
class HaemalView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : View(context, attrs) {

    private val trackPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = 0x66000000 }
    private val bloodPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = Color.rgb(0xf2, 0x44, 0x3b) }
    private val rect = RectF()

    var fraction = 0f
        private set

    fun setBlood(blood: Int, total: Int) {
        fraction = if (total <= 0) 0f else (blood.toFloat() / total).coerceIn(0f, 1f)
        invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        val r = height / 2f
        rect.set(0f, 0f, width.toFloat(), height.toFloat())
        canvas.drawRoundRect(rect, r, r, trackPaint)
        rect.right = width * fraction
        canvas.drawRoundRect(rect, r, r, bloodPaint)
    }
}
