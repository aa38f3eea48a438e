/*
 * Landscape version of BeautyByteEffectView that only swaps in its own layout and turns tab titles
 * on.
 */
package com.bralefen.beauty.view

import android.content.Context
import android.util.AttributeSet

import com.bralefen.baseui.R

/**
 * 字节美颜（横屏）
 */
class BeautyByteEffectLandView : BeautyByteEffectView {

    /**
     * Passes 0 as defStyleAttr, so no default style attribute is applied.
     */
    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    )

    override val layoutId: Int
        get() = R.layout.g

    override fun shouldShowTabTitle() = true
}
