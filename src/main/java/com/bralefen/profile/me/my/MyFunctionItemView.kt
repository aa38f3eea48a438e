/*
 * Compound menu row built from XML attributes: it sets its label, shows or hides the Ky view and
 * can insert an extra layout.
 */
package com.bralefen.profile.me.my

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.bralefen.R

class MyFunctionItemView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet?,
    defStyleAttr: Int = 0,
) : LinearLayout(context, attrs, defStyleAttr) {

    private val itemMode = 1

    init {
        val inflater = LayoutInflater.from(context)
        inflater.inflate(R.layout.ti, this, true)
        val tv = findViewById<TextView>(R.id.Y50)
        val typedArray = context.obtainStyledAttributes(attrs, R.styleable.k1, defStyleAttr, 0)
        try {
            tv.text = typedArray.getText(R.styleable.k1_myFunctionText)
            // Ky stays visible unless the attribute is set to false.
            findViewById<View>(R.id.Ky).visibility = if (typedArray.getBoolean(R.styleable.k1_myFunctionShowKy, true)) View.VISIBLE else View.GONE
            // 0 means no myFunctionLayout attribute was given, so nothing is inserted.
            val customResId = typedArray.getResourceId(R.styleable.k1_myFunctionLayout, 0)
            if (customResId != 0) {
                val llContainer = findViewById<LinearLayout>(R.id.GB)
                // Inflating with the container as parent applies its layout params, but
                // attachToRoot is false so that addView can place the result at index 1: children
                // [A, B] become [A, custom, B].
                inflater.inflate(customResId, llContainer, false).also { llContainer.addView(it, 1) }
            }
        } catch (e: Exception) {
        } finally {
            // Any exception is caught and ignored, so the row may be only partly set up, but the
            // TypedArray is still recycled.
            typedArray.recycle()
        }
    }
}
