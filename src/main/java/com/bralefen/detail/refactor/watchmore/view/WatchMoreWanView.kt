package com.bralefen.detail.refactor.watchmore.view

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import com.bralefen.h5plugin.bean.WebAppWatchLiveItemBean

/**
 * The play ("wan") part of the room's more panel. Its items are the room's web apps; two keys
 * stand for entries of the panel itself: the "more plays" entry and the toy (claw) game.
 */
class WatchMoreWanView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : FrameLayout(context, attrs) {

    interface OnWanClickListener {
        fun onWanClick(v: View?, bean: WebAppWatchLiveItemBean?)
    }

    companion object {
        val tag = "WatchMoreWanView"
        val moreWanKey = "more_wan"
        val toyKey = "toy"
    }
}
