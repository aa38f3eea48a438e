package com.bralefen.live.landsidebar.view

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout
import com.bralefen.base.WeakHandler
import com.bralefen.live.effect.EffectConstant
import com.bralefen.live.effect.EffectViewFactory

/**
 * The landscape beauty panel: the effect panel (landscape form) of the current effect mode,
 * whose changes go to the handler.
 */
class LiveBeautySidebarView(context: Context, attrs: AttributeSet?) : FrameLayout(context, attrs) {
    private val factory = EffectViewFactory()

    fun setHandler(handler: WeakHandler) {
        factory.switchMode(EffectConstant.getEffectType(), this, true, handler)
    }
}
