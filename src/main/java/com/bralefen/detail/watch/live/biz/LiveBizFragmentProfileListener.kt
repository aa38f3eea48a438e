/*
 * Adapts the fragment to ProfileListener: feed, request id and watch time queries are forwarded to
 * the fragment, and jump and @-mention actions from the profile UI are handled.
 */
package com.bralefen.detail.watch.live.biz

import androidx.lifecycle.lifecycleScope
import com.bralefen.bean.feed.LiveFeed
import com.bralefen.detail.refactor.livefeature.profile.ProfileListener
import com.bralefen.detail.watch.live.biz.core.getFeedInfo
import com.bralefen.detail.watch.live.biz.editinput.event.LiveClickToSayEvent
import com.bralefen.utils.ActivityJumpUtils
import kotlinx.coroutines.launch

internal fun LiveBizFragment.profileListener() = object : ProfileListener {

    override fun getLiveFeed(): LiveFeed? {
        return this@profileListener.getLiveFeed()
    }

    override fun onJumpLiveClick(
        livingJumpId: String?,
        firstTab: String?,
        secondTab: String?
    ) {
        // 获取 feed 信息后跳转直播
        this@profileListener.lifecycleScope.launch {
            // Runs in the fragment's lifecycle scope, so the lookup is cancelled along with the
            // fragment. A null id becomes an empty string, and no jump happens when getData
            // returns null.
            getFeedInfo(relateId = livingJumpId ?: "")
                .getData()?.let { feed ->
                    ActivityJumpUtils.jumpLiveActivity(requireContext(), feed as LiveFeed, "pk", "pk", 0, null, false)
                }
        }
    }

    override fun getRequestId(): String {
        // A null request id is returned as an empty string.
        return this@profileListener.getRequestId().orEmpty()
    }

    override fun getWatchTime(): Long {
        return this@profileListener.getWatchTime()
    }

    override fun onAtUser(nickName: String?) {
        // Dismisses the manage dialog before opening the input prefilled with @ and the nickname.
        // A null nickname yields the text @null.
        proomManager?.sendDismissManageDialog()
        getEditInputManager().showToSay("@$nickName", isScreenLandActive())
    }

}
