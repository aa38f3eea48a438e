package com.bralefen.live.hd.danceeffect

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout
import com.bralefen.live.hd.DanceeffectDragLayout

/**
 * The landscape dance effect panel: the dance effect bar, whose taps go to the callback.
 */
class LiveDanceEffectSidebarView(context: Context, attrs: AttributeSet?) : FrameLayout(context, attrs) {
    private var callback: ChooseDanceEffectCallback? = null
    private var bar: DanceeffectDragLayout? = null

    fun setup() {
        if (bar != null) return
        bar = DanceeffectDragLayout(context, null).also {
            it.setOnDragActionListener(object : DanceeffectDragLayout.OnDragActionListener {
                override fun onAction(action: DanceeffectDragLayout.Action?, isSelected: Boolean) {
                    callback?.onDanceEffectChosen(action, isSelected)
                }
            })
            addView(it)
        }
    }

    fun setCallback(callback: ChooseDanceEffectCallback?) {
        this.callback = callback
    }

    fun onDestroy() {
        bar?.setOnDragActionListener(null)
        callback = null
    }
}
