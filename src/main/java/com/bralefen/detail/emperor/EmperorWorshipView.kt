package com.bralefen.detail.emperor

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.bralefen.utils.DisplayUtils
import com.engine.glide.GlideImageLoader

/**
 * The worship banner: the emperor's avatar and the worship text. Hidden until show binds data.
 */
class EmperorWorshipView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    private val avatarView = ImageView(context)
    private val textView = TextView(context)

    /** The data shown now; null while hidden. */
    var data: EmperorWorshipData? = null
        private set

    init {
        val row = LinearLayout(context)
        row.orientation = LinearLayout.HORIZONTAL
        row.gravity = Gravity.CENTER_VERTICAL
        val size = DisplayUtils.dip2px(context, 32f)
        row.addView(avatarView, LinearLayout.LayoutParams(size, size))
        textView.setTextColor(0xFFFFFFFF.toInt())
        row.addView(textView, LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT))
        addView(row, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT))
        visibility = View.GONE
    }

    fun bind(data: EmperorWorshipData) {
        this.data = data
        textView.text = data.content
        GlideImageLoader.getInstance().loadImage(data.emperor?.avatar, avatarView)
    }

    /** Replaces the text of the banner without touching the rest. */
    fun setText(text: String?) {
        textView.text = text
    }

    fun getText(): CharSequence? = textView.text

    fun show() {
        visibility = View.VISIBLE
    }

    fun hide() {
        visibility = View.GONE
        data = null
    }
}
