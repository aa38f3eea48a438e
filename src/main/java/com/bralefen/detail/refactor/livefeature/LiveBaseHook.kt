package com.bralefen.detail.refactor.livefeature

import com.bralefen.base.BaseApplication
import com.bralefen.imchat.utils.ImChatUitl
import com.bralefen.proom.ProomStateGetter

object LiveBaseHook {

    @JvmStatic
    fun isProomRunning(): Boolean = ProomStateGetter.getInstance().isInProom()

    /**
     * Whether the room's private-chat hooks run (the sixin tip in place of the more tip, the
     * unread push count): the private-chat switch.
     */
    @JvmStatic
    fun isEnabled(): Boolean = ImChatUitl.isEnabled(BaseApplication.getContext())

    /** A party room (Xpack) shows the popularity view in place of the action button. */
    @JvmStatic
    fun showPopularity(view: com.prinono.zego.widgets.PopularityAnimView?, show: Boolean) {
        view?.visibility = if (show) android.view.View.VISIBLE else android.view.View.GONE
    }
}
