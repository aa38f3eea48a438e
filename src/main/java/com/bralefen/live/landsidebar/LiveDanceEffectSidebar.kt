/*
 * Side panel for choosing a dance effect. It looks up the embedded LiveDanceEffectSidebarView once
 * in initView, then passes setup, the callback, destroy and padding changes on to that view.
 */
package com.bralefen.live.landsidebar

import android.app.Activity
import com.bralefen.baseui.R
import com.bralefen.live.hd.danceeffect.ChooseDanceEffectCallback
import com.bralefen.live.hd.danceeffect.LiveDanceEffectSidebarView
import com.bralefen.utils.DisplayUtils

class LiveDanceEffectSidebar(context: Activity?) : BaseSidebar(context) {
    private var sidebarView: LiveDanceEffectSidebarView? = null

    override fun getLayoutId(): Int {
        return R.layout.live_dance_effect_sidebar
    }

    override fun initView() {
        // The safe cast leaves sidebarView null if the view is missing or of another type, and
        // every later call then does nothing.
        sidebarView = findView(R.id.dance_effect_sidebar_view) as? LiveDanceEffectSidebarView
        sidebarView?.setup()
    }

    fun destroy() {
        sidebarView?.onDestroy()
    }

    fun setDanceEffectCallback(callback: ChooseDanceEffectCallback?) {
        sidebarView?.setCallback(callback)
    }

    override fun show(fullScreen: Boolean) {
        if (fullScreen) {
            sidebarView?.setPadding(0, 0, 0, 0)
        } else {
            sidebarView?.setPadding(0, 0, 0, DisplayUtils.dpToPx(20.0f))
        }
        super.show(fullScreen)
    }
}
