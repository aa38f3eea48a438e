package com.bralefen.detail.refactor.livefeature

import com.bralefen.proom.ProomStateGetter

object LiveBaseHook {

    @JvmStatic
    fun isProomRunning(): Boolean = ProomStateGetter.getInstance().isInProom()

    /** A party room (Xpack) shows the popularity view in place of the action button. */
    @JvmStatic
    fun showPopularity(view: com.prinono.zego.widgets.PopularityAnimView?, show: Boolean) {
        view?.visibility = if (show) android.view.View.VISIBLE else android.view.View.GONE
    }
}
