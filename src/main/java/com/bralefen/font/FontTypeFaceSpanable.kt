package com.bralefen.font

import android.graphics.Paint
import android.graphics.Typeface
import android.text.TextPaint
import android.text.style.MetricAffectingSpan

/**
 * Draws the spanned text in the given typeface (the app's digit and grid fonts), keeping the
 * style bits the surrounding text asks for that the typeface lacks (fake bold, skew for italic).
 * A null typeface leaves the text as it is.
 */
class FontTypeFaceSpanable(private val typeface: Typeface?) : MetricAffectingSpan() {

    override fun updateDrawState(textPaint: TextPaint) {
        apply(textPaint)
    }

    override fun updateMeasureState(textPaint: TextPaint) {
        apply(textPaint)
    }

    private fun apply(paint: Paint) {
        val face = typeface ?: return
        val oldStyle = paint.typeface?.style ?: 0
        val missing = oldStyle and face.style.inv()
        if (missing and Typeface.BOLD != 0) {
            paint.isFakeBoldText = true
        }
        if (missing and Typeface.ITALIC != 0) {
            paint.textSkewX = -0.25f
        }
        paint.typeface = face
    }
}
