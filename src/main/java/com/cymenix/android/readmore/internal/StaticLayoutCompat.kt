/*
 * Wraps the platform StaticLayout.Builder.obtain path behind a small builder that stores the text
 * range, paint, width, line spacing and padding, then passes every stored setting to the platform
 * builder in one chain when build is called. Ellipsize, ellipsized width, max lines and alignment
 * keep their initial values because no setter here changes them.
 */
package com.cymenix.android.readmore.internal

import android.text.Layout
import android.text.StaticLayout
import android.text.TextPaint
import android.text.TextUtils
import androidx.annotation.FloatRange

/**
 * [android.text.StaticLayout] 호환성 클래스입니다.
 */
internal class StaticLayoutCompat {
    /**
     * [StaticLayout]를 생성하기 위한 클래스입니다.
     */
    class Builder(
        private val text: CharSequence,
        private val start: Int,
        private val end: Int,
        private val paint: TextPaint,
        private val width: Int,
    ) {

        /**
         * Covers the whole text, so "abc" is laid out from start 0 to end 3.
         */
        constructor(
            text: CharSequence,
            paint: TextPaint,
            width: Int,
        ) : this(text, 0, text.length, paint, width)

        private var spacingAdd = 0f

        @FloatRange(from = 0.0)
        private var spacingMultiplier = 1f

        private var includePad = true
        private var ellipsize: TextUtils.TruncateAt? = null
        /**
         * Starts equal to the constructor width.
         */
        private var ellipsizedWidth: Int = width
        private var maxLines: Int = Int.MAX_VALUE
        private var alignment: Layout.Alignment = Layout.Alignment.ALIGN_NORMAL

        fun setLineSpacing(add: Float, @FloatRange(from = 0.0) mult: Float): Builder {
            this.spacingAdd = add
            this.spacingMultiplier = mult
            return this
        }

        fun setIncludePad(includePad: Boolean): Builder {
            this.includePad = includePad
            return this
        }

        /**
         * Each call obtains a fresh platform builder, so one Builder can produce several layouts.
         */
        fun build(): StaticLayout {
            return StaticLayout.Builder.obtain(text, start, end, paint, width)
                .setAlignment(alignment)
                .setLineSpacing(spacingAdd, spacingMultiplier)
                .setIncludePad(includePad)
                .setEllipsize(ellipsize)
                .setEllipsizedWidth(ellipsizedWidth)
                .setMaxLines(maxLines)
                .build()
        }
    }
}
