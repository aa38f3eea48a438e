package com.bralefen.guard.dialog.view

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.graphics.drawable.StateListDrawable
import android.util.AttributeSet
import android.view.Gravity
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.engine.glide.GlideImageLoader
import com.bralefen.guard.dialog.bean.PKGift

/**
 * A quick battle gift of the PK page: icon, name and price. Display state 0 prices it in
 * diamonds, 1 in shells; a selected item is framed.
 */
class PKGiftItemView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : LinearLayout(context, attrs) {

    private var gift: PKGift? = null
    private var displayState = 0
    private val iconView = ImageView(context)
    private val nameView = TextView(context).apply { setTextColor(Color.WHITE); textSize = 12f; gravity = Gravity.CENTER }
    private val priceView = TextView(context).apply { setTextColor(0xffffd54f.toInt()); textSize = 11f; gravity = Gravity.CENTER }

    init {
        orientation = VERTICAL
        gravity = Gravity.CENTER_HORIZONTAL
        val density = context.resources.displayMetrics.density
        val size = (40 * density).toInt()
        addView(iconView, LayoutParams(size, size))
        addView(nameView)
        addView(priceView)
        val frame = GradientDrawable().apply {
            setStroke((2 * density).toInt(), 0xffffd54f.toInt())
            cornerRadius = 8 * density
        }
        background = StateListDrawable().apply {
            addState(intArrayOf(android.R.attr.state_selected), frame)
            addState(intArrayOf(), GradientDrawable().apply { cornerRadius = 8 * density; setColor(0x33000000) })
        }
    }

    fun setGift(gift: PKGift?) {
        this.gift = gift
        nameView.text = gift?.name
        if (gift?.icon.isNullOrEmpty()) {
            iconView.setImageDrawable(null)
        } else {
            GlideImageLoader.getInstance().loadImage(gift?.icon, iconView)
        }
        isSelected = gift?.selected == true
        showPrice()
    }

    fun getGift(): PKGift? = gift

    fun setDisplayState(state: Int) {
        displayState = state
        showPrice()
    }

    private fun showPrice() {
        val amount = gift?.amount ?: return
        priceView.text = if (displayState == 1) "${amount}贝壳" else "${amount}钻"
    }
}
