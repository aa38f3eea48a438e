/*
 * Extends HJWebView so its visible area shows rounded corners. Four corner radii are read from
 * layout attributes once, at construction; each onDraw lets the web content draw first, then
 * paints transparent over everything outside a rounded rectangle covering the currently
 * scrolled-to region.
 */
package com.bralefen.h5plugin

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.graphics.RectF
import android.util.AttributeSet
import com.bralefen.R

open class RoundCornerHJWebView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : HJWebView(context, attrs, defStyleAttr) {
    private var topLeftRadius = 0f
    private var topRightRadius = 0f
    private var bottomRightRadius = 0f
    private var bottomLeftRadius = 0f
    private val path = Path()
    private val rect = RectF()
    /**
     * Flag 1 is anti-aliasing, which keeps the curved edges smooth; CLEAR makes every covered
     * pixel transparent, so the paint colour itself has no effect.
     */
    private val paint = Paint(1).apply {
        setColor(Color.TRANSPARENT)
        setStyle(Paint.Style.FILL)
        setXfermode(PorterDuffXfermode(PorterDuff.Mode.CLEAR))
    }
    private val radii = FloatArray(8)
    private var maskDisabled = false

    init {
        val a = context.obtainStyledAttributes(attrs, R.styleable.RoundCornerHJWebView)
        topLeftRadius = a.getDimension(R.styleable.RoundCornerHJWebView_topLeftRadius, 0.0f)
        topRightRadius = a.getDimension(R.styleable.RoundCornerHJWebView_topRightRadius, 0.0f)
        bottomRightRadius = a.getDimension(R.styleable.RoundCornerHJWebView_bottomRightRadius, 0.0f)
        bottomLeftRadius = a.getDimension(R.styleable.RoundCornerHJWebView_bottomLeftRadius, 0.0f)
        // Path.addRoundRect takes x and y radius pairs clockwise from the top-left, so each corner
        // value is stored twice to give circular corners.
        this.radii[0] = this.topLeftRadius
        this.radii[1] = this.topLeftRadius
        this.radii[2] = this.topRightRadius
        this.radii[3] = this.topRightRadius
        this.radii[4] = this.bottomRightRadius
        this.radii[5] = this.bottomRightRadius
        this.radii[6] = this.bottomLeftRadius
        this.radii[7] = this.bottomLeftRadius
        a.recycle()
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        if (this.maskDisabled) {
            return
        }
        // Clear everything outside the rounded rect of the visible area
        this.path.reset()
        // Inverse winding fills the area outside the rounded rectangle, so only the parts beyond
        // the curved corners are cleared.
        this.path.fillType = Path.FillType.INVERSE_WINDING
        this.rect.setEmpty()
        // The canvas uses scrolled content coordinates, so the rect is shifted by scrollY; a 1080
        // by 600 view scrolled to 300 gets the rect 0,300,1080,900.
        this.rect.set(0.0f, scrollY.toFloat(), measuredWidth.toFloat(), (measuredHeight + scrollY).toFloat())
        this.path.addRoundRect(this.rect, this.radii, Path.Direction.CW)
        canvas.drawPath(this.path, paint)
    }
}
