/*
 * Compound card row that inflates its own layout into itself and sets its label from the XML
 * attribute myCardText.
 */
package com.bralefen.profile.me.my

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.bralefen.R

class MyCardItemView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet?,
    defStyleAttr: Int = 0,
) : LinearLayout(context, attrs, defStyleAttr) {

    private var titleView: TextView? = null
        private set
    private var iconView: ImageView? = null
        private set

    init {
        // With attachToRoot true, inflate returns this layout itself, so the lookups below search
        // the children just added.
        val view = LayoutInflater.from(context).inflate(R.layout.si, this, true)
        iconView = view.findViewById(R.id.OS)
        var tv = view.findViewById<TextView>(R.id.Y50)
        titleView = view.findViewById(R.id.m30)

        // Reads the attributes from the XML tag, with defStyleAttr as the theme default and no
        // default style resource.
        val typedArray = context.obtainStyledAttributes(attrs, R.styleable.i1, defStyleAttr, 0)
        try {
            // If the attribute is missing, getText returns null, which leaves the label empty.
            tv.text = typedArray.getText(R.styleable.i1_myCardText)
        } catch (e: Exception) {
        } finally {
            // Recycling in finally hands the TypedArray back even when reading it throws.
            typedArray.recycle()
        }
    }
}
