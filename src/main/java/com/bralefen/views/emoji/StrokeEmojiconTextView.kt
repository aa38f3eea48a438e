/*
 * Draws text with an outline by running the inherited TextView drawing twice per frame: first with
 * the shared paint switched to a stroke tinted by a color filter, then normally on top. Width and
 * color come from XML attributes or the two setters. The width also widens all four compound
 * paddings so the outline fits inside the view.
 */
package com.bralefen.views.emoji

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.util.AttributeSet
import android.util.TypedValue
import androidx.annotation.ColorInt
import androidx.annotation.Px
import com.bralefen.im.R
import kotlin.math.ceil

/**
 * 带描边的表情文本控件
 */
class StrokeEmojiconTextView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = android.R.attr.textViewStyle,
) : EmojiconTextView(context, attrs, defStyleAttr) {

    @ColorInt
    private var strokeColor: Int = Color.BLACK

    @Px
    private var strokeWidth = dpToPx(1f)

    /**
     * 描边颜色过滤器
     */
    private var colorFilter =
        createColorFilter(strokeColor)

    /**
     * Runs after the field initializers, so the setters called from readStyleAttrs compare against
     * the defaults and return early when the XML repeats them.
     */
    init {
        if (attrs != null) {
            readStyleAttrs(attrs)
        }
    }

    /**
     * 根据颜色[color]创建过滤器
     */
    private fun createColorFilter(@ColorInt color: Int): PorterDuffColorFilter {
        // SRC_IN keeps the alpha of what is drawn and replaces its color, so stroked glyph pixels
        // come out in the stroke color whatever the text color is.
        return PorterDuffColorFilter(color, PorterDuff.Mode.SRC_IN)
    }

    /**
     * 将 dp [dp] 转换成 px
     */
    private fun dpToPx(dp: Float): Float {
        return TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP,
            dp,
            resources.displayMetrics
        )
    }

    /**
     * 描边偏移量
     */
    private fun getStrokeOffset(): Int {
        // A stroke is centered on the glyph outline, so half of it falls outside; rounding up
        // keeps that half inside the padding, e.g. a 3px stroke adds 2px on each side.
        return ceil(strokeWidth / 2f).toInt()
    }

    /**
     * 读取[attrs]中的样式属性
     */
    private fun readStyleAttrs(attrs: AttributeSet) {
        val typedArray = context.obtainStyledAttributes(attrs, R.styleable.StrokeEmojiconTextView)
        try {
            setStrokeColor(typedArray.getColor(R.styleable.StrokeEmojiconTextView_strokeColor, strokeColor))
            // Missing attributes fall back to the current values; the typed array is recycled even
            // when a setter throws on a bad width.
            setStrokeWidth2(typedArray.getDimension(R.styleable.StrokeEmojiconTextView_strokeWidth, strokeWidth))
        } finally {
            typedArray.recycle()
        }
    }

    override fun getCompoundPaddingBottom(): Int {
        return super.getCompoundPaddingBottom() + getStrokeOffset()
    }

    override fun getCompoundPaddingLeft(): Int {
        return super.getCompoundPaddingLeft() + getStrokeOffset()
    }

    override fun getCompoundPaddingRight(): Int {
        return super.getCompoundPaddingRight() + getStrokeOffset()
    }

    override fun getCompoundPaddingTop(): Int {
        return super.getCompoundPaddingTop() + getStrokeOffset()
    }

    /**
     * 设置描边颜色[value]
     */
    fun setStrokeColor(@ColorInt value: Int) {
        if (strokeColor == value) {
            return
        }
        strokeColor = value
        colorFilter =
            createColorFilter(value)
        invalidate()
    }

    /**
     * 设置描边线宽[value]，单位：px
     */
    fun setStrokeWidth2(@Px value: Float) {
        // Rejects NaN, infinities and negatives; zero is allowed and makes onDraw skip the
        // outline.
        require(value.isFinite() && value >= 0) {
            "描边宽度必须是大于或等于 0 的有限数值"
        }
        if (strokeWidth == value) {
            return
        }
        strokeWidth = value
        // Width feeds the compound paddings, so the view must be measured again, not just redrawn.
        requestLayout()
        invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        // 当描边宽度为 0 或者文本为空时使用原生绘制而不描边
        if (strokeWidth == 0f || text.isNullOrEmpty()) {
            super.onDraw(canvas)
            return
        }

        val style = paint.style
        // This local shadows the field, which is reached below as this.strokeWidth.
        val strokeWidth = paint.strokeWidth
        val strokeJoin = paint.strokeJoin
        val colorFilter = paint.colorFilter

        // TextView draws and measures with this same paint, so finally puts every changed setting
        // back even if the stroke pass throws.
        try {
            // 描边
            paint.style = Paint.Style.STROKE
            paint.strokeWidth = this.strokeWidth
            paint.strokeJoin = Paint.Join.ROUND
            paint.colorFilter = this.colorFilter
            super.onDraw(canvas)
        } finally {
            // 复原现场
            paint.style = style
            paint.strokeWidth = strokeWidth
            paint.strokeJoin = strokeJoin
            paint.colorFilter = colorFilter
        }

        // 图层绘制，这里请勿上下换位
        super.onDraw(canvas)
    }
}
