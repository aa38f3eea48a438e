package com.bralefen.hailiao

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView
import com.bralefen.hailiao.manager.HailiaoManager

/**
 * The sea chat's tip above a list: how many users are in it now, from the guide that
 * [HailiaoManager] keeps (fetched again when the tip shows).
 */
class HailiaoTipsView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    AppCompatTextView(context, attrs) {

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        HailiaoManager.getInstance().refreshGuideInfo()
        val guide = HailiaoManager.getInstance().getGuideInfo()
        text = if (guide != null) "海聊 ${guide.living_num}人在线" else "海聊"
    }
}
