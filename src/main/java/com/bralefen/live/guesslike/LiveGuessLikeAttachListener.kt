package com.bralefen.live.guesslike

import android.view.View
import com.bralefen.main.statistic2.DisplayStatisticRouter

/**
 * Reports the "more" tag to the display statistics when the view leaves the window.
 */
class LiveGuessLikeAttachListener : View.OnAttachStateChangeListener {
    /**
     * Only detaching has an effect; attaching again does not restore the "dislay_more_tag" tag.
     */
    override fun onViewDetachedFromWindow(v: View) {
        DisplayStatisticRouter.unregister("dislay_more_tag")
    }

    override fun onViewAttachedToWindow(v: View) {
    }

}
